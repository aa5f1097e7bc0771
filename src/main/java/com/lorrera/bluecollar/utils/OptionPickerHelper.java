/*
 * Shows single-choice wheels and a date picker, and writes the chosen result back into a TextView.
 * For the option pickers, buildOptions loads a fixed JSON list for the field type into the shared
 * options field. It also sets selectedIndex from the view's current text or a default code. The
 * dialog or popup then shows those names, and applySelection writes the name as the text and a
 * code as the tag before resetting both fields. That state lives in the one shared instance from
 * opening to confirming, so only one option picker should be open at a time. The date picker
 * formats the picked value by dateType before showing it.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.lorrera.bluecollar.widget.OptionsDialog;
import com.lorrera.bluecollar.widget.date.DatePickerPopup;
import com.lorrera.bluecollar.widget.date.OptionsPicker;

import java.util.ArrayList;

import org.json.JSONArray;

public class OptionPickerHelper {
    private static class OptionPickerHelperHolder {
        /**
         * Created when the holder class is first used, which is the first getInstance call.
         */
        private static OptionPickerHelper INSTANCE = new OptionPickerHelper();
    }

    /**
     * Set by buildOptions and handed to the wheel as the starting position; it is reset to 0 after
     * each confirmed selection.
     */
    private int selectedIndex = 0; // 弹出框当前选中项索引
    /**
     * The list built for the picker that is open now; applySelection reads codes from it and then
     * sets it to null.
     */
    private JSONArray options;

    /**
     * 以对话框形式弹出单项选择框
     *
     * @param activity
     * @param textView 点击哪个控件弹出对话框,要对其赋值
     * @param type 点击对应控件的key值
     * @param defaultItem 默认选中项的code
     * @param title 弹出对话框的标题
     */
    public void showOptionDialog(Activity activity, final TextView textView, final String type, final String defaultItem, String title, final OnConfirmListener listener) {
        // Returns without a dialog when there is no activity; textView must be non-null, because
        // its text is read to preselect an item.
        if (activity == null) {
            return;
        }

        // The view's current text preselects the matching name, and defaultItem is compared with
        // the option codes.
        final ArrayList<String> items = buildOptions(type, textView.getText().toString(), defaultItem);
        final OptionsDialog optionsDialog = new OptionsDialog(activity, title);
        optionsDialog.wheelHelper.setData(items, selectedIndex);
        optionsDialog.setWindowDimAndGravity(0.6f, Gravity.BOTTOM);
        // The lambda captures items, so the shown name comes from this call's list, while the tag
        // code is read from the shared options field at confirm time.
        optionsDialog.setListener((position, secondPosition, thirdPosition) -> {
            applySelection(textView, items, position, type);
            if (listener != null) {
                listener.onConfirm();
            }
        });
        optionsDialog.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OptionPickerHelper() {
    }

    public static OptionPickerHelper getInstance() {
        return OptionPickerHelperHolder.INSTANCE;
    }

    /**
     * Delegates with no confirm callback.
     */
    public void showOptionPicker(Activity activity, final TextView textView, final String type, String defaultItem, String title) {
        showOptionPicker(activity, textView, type, defaultItem, title, null);
    }

    /**
     * 弹出单项选择框
     *
     * @param activity
     * @param textView    当前字段控件
     * @param type        当前字段key值
     * @param defaultItem 默认选中项的code
     * @param listener    选中后的回调
     */
    public void showOptionPicker(Activity activity, final TextView textView, final String type, String defaultItem, String title, final OnConfirmListener listener) {
        if (activity == null) {
            return;
        }

        final ArrayList<String> items = buildOptions(type, textView.getText().toString(), defaultItem);
        final OptionsPicker optionsPicker = new OptionsPicker(activity, title);
        optionsPicker.wheelHelper.setData(items, selectedIndex);
        optionsPicker.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
        optionsPicker.setOnItemPickedListener(new OptionsPicker.OnItemPickedListener() {
            @Override
            public void onItemPicked(int position, int secondPosition, int thirdPosition) {
                applySelection(textView, items, position, type);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void showPicker(Activity activity, final TextView textView, final int type, final String dateType,
                           String endPick, String defaultDate, String title) {
        showPicker(activity, textView, type, dateType, endPick, defaultDate, title, null);
    }

    /**
     * 弹出日期选择框
     *
     * @param activity
     * @param textView
     * @param type
     */
    public void showPicker(Activity activity, final TextView textView, final int type, final String dateType, String title) {
        // Goes through the six-argument overload, which adds an empty defaultDate and no listener.
        showPicker(activity, textView, type, dateType, "", title);
    }

    public void showPicker(Activity activity, final TextView textView, final int type, final String dateType,
                           String endPick, final String title) {
        showPicker(activity, textView, type, dateType, endPick, "", title, null);
    }

    /**
     * 弹出日期选择框，选中后将结果显示在当前字段控件上
     *
     * @param activity    上下文对象
     * @param textView    当前字段控件对象
     * @param type        当前字段主键id
     * @param dateType    当前字段类型
     * @param endPick     额外选项，选中时原样显示
     * @param defaultDate 控件为空时默认显示的时间
     * @param titles      弹框名称
     */
    public void showPicker(Activity activity, final TextView textView, final int type, final String dateType,
                           String endPick, String defaultDate, final String titles, final OnConfirmListener listener) {
        // The current text sets the starting date. For dateType 7 or 1 it is first converted by
        // AppUtils.convertYearValue, and an empty view falls back to defaultDate when that is
        // non-empty.
        String date = textView.getText().toString().trim();
        if (!TextUtils.isEmpty(date)) {
            if (dateType.equals("7") || dateType.equals("1")) {
                date = AppUtils.convertYearValue(date);
            } else {
                date = date;
            }
        } else {
            date = TextUtils.isEmpty(defaultDate) ? date : defaultDate;
        }
        // endPick is offered by the popup as an extra choice; a pick equal to it is shown
        // unchanged, with 年 appended only for dateType 1.
        DatePickerPopup datePickerPopup = new DatePickerPopup(activity, type, titles, endPick);
        datePickerPopup.setDate(date, dateType);
        datePickerPopup.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
        datePickerPopup.setOnDatePickedListener(pickDate -> {
            if (pickDate.equals(endPick)) {
                if (dateType.equals("1")) {
                    textView.setText(pickDate + "年");
                } else {
                    textView.setText(pickDate);
                }
            } else {
                if (dateType.equals("2")) {
                    textView.setText(AppUtils.formatDate(pickDate));
                } else if (dateType.equals("6")) {
                    // dateType 6 keeps the first three characters and adds cm, so 175abc becomes
                    // 175cm; a pick shorter than three characters throws here.
                    textView.setText(pickDate.substring(0, 3) + "cm");
                } else if (dateType.equals("7") || dateType.equals("1")) {
                    // Year types show the converted value followed by 年.
                    textView.setText(AppUtils.convertYearValue(pickDate) + "年");
                } else {
                    textView.setText(pickDate);
                }
            }

            // The listener runs only after the view text has been set, so it can read the new
            // value.
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    /**
     * 弹出单项选择框，不指定默认选中项
     *
     * @param activity
     * @param textView 当前字段控件对象
     * @param type     当前字段key值
     * @param title    弹框名称
     */
    public void showOptionPicker(Activity activity, final TextView textView, final String type, final String title) {
        // Passes an empty default code, so only the view's current text can preselect an item.
        showOptionPicker(activity, textView, type, "", title, null);
    }

    public void showOptionPicker(Activity activity, final TextView textView, final String type, final String title, final OnConfirmListener listener) {
        showOptionPicker(activity, textView, type, "", title, listener);
    }

    /**
     * ------------------------------------------------- Private Methods -------------------------------------------------
     */

    private ArrayList<String> buildOptions(String type, String oldValue, String newValue) {
        // Returns the display names for types 3, 4, 5, 8 and 9, and sets options and selectedIndex
        // as a side effect.
        ArrayList<String> items = new ArrayList<>();
        try {
            // Each supported type replaces options with a fixed list. For any other type options
            // keeps its previous value; when that is null, length() throws, the error is logged
            // and an empty list is returned.
            switch (type) {
                case "3":
                    // org.json parses leniently, so single-quoted keys and values are accepted.
                    options = new JSONArray("[{'code':'1','name':'男'},{'code':'2','name':'女'}]");
                    break;
                case "4":
                    options = new JSONArray("[{'code':'01','name':'初中'},{'code':'02','name':'高中'},{'code':'03','name':'职高/技校/中专'},{'code':'05','name':'大专'},{'code':'06','name':'本科'},{'code':'07','name':'硕士'},{'code':'08','name':'博士'}]");
                    break;
                case "5":
                    options = new JSONArray("[{'code':'1','name':'不在职，正在找工作'},{'code':'2','name':'在职，打算换工作'},{'code':'3','name':'在职，考虑机会'},{'code':'4','name':'不考虑换工作'}]");
                    break;
                case "8":
                    // The same shape written with double quotes and whitespace; it parses to the
                    // same kind of array.
                    options = new JSONArray("[{\n" +
                            "\t\t\"code\": \"01\",\n" +
                            "\t\t\"name\": \"1000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"02\",\n" +
                            "\t\t\"name\": \"1500及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"03\",\n" +
                            "\t\t\"name\": \"2000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"04\",\n" +
                            "\t\t\"name\": \"2500及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"05\",\n" +
                            "\t\t\"name\": \"3000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"06\",\n" +
                            "\t\t\"name\": \"4000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"07\",\n" +
                            "\t\t\"name\": \"5000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"08\",\n" +
                            "\t\t\"name\": \"6000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"09\",\n" +
                            "\t\t\"name\": \"7000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"10\",\n" +
                            "\t\t\"name\": \"8000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"11\",\n" +
                            "\t\t\"name\": \"9000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"12\",\n" +
                            "\t\t\"name\": \"10000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"13\",\n" +
                            "\t\t\"name\": \"12000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"14\",\n" +
                            "\t\t\"name\": \"15000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"15\",\n" +
                            "\t\t\"name\": \"20000及以上\"\n" +
                            "\t},\n" +
                            "\t{\n" +
                            "\t\t\"code\": \"16\",\n" +
                            "\t\t\"name\": \"30000及以上\"\n" +
                            "\t}\n" +
                            "]");
                    break;
                case "9":
                    options = new JSONArray("[{'code':'01','name':'无要求'},{'code':'02','name':'要求包吃'},{'code':'03','name':'要求包住'},{'code':'04','name':'要求包吃包住'}]");
                    break;
            }
            // Both a name match on oldValue and a code match on newValue set the index, and a
            // later item overrides an earlier one. For type 4 with text 高中 and default code 06,
            // index 1 is set first and then index 4 for 本科, which wins.
            for (int i = 0; i < options.length(); i++) {
                String option = options.optJSONObject(i).optString("name");
                String optionCode = options.optJSONObject(i).optString("code");
                items.add(i, option);
                if (!TextUtils.isEmpty(oldValue) && oldValue.equals(option)) {
                    selectedIndex = i;
                } else if (!TextUtils.isEmpty(newValue) && TextUtils.equals(newValue, optionCode)) {
                    selectedIndex = i;
                }
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return items;
    }

    /**
     * 将选中项的内容显示到对应控件上，并把选中项的code（或序号）写入控件的tag，
     * 然后清空当前选项数据和选中索引
     *
     * @param textView
     * @param items
     * @param position
     * @param type
     */
    private void applySelection(TextView textView, ArrayList<String> items, int position, String type) {
        // Types 4, 8 and 9 tag the view with the option's code. Other types tag it with the
        // 1-based position, which equals the code for types 3 and 5 because their codes run 1 to
        // 4. For type 4 this would not hold: position 4 has code 06, while position+1 gives 5.
        if (type.equals("4") || type.equals("8") || type.equals("9")) {
            textView.setText(items.get(position));
            textView.setTag(options.optJSONObject(position).optString("code"));
        } else {
            textView.setText(items.get(position));
            textView.setTag(String.valueOf(position + 1));
        }
        // Clearing both lets the next buildOptions start fresh; options is read above, so this
        // reset must stay after the tag is set.
        options = null;
        selectedIndex = 0;
    }
}
