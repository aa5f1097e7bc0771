/*
 * Pages through JSON records in a ViewPager using views built before the adapter. instantiateItem
 * takes the view at the page position, fills its image, name, position and details from the item
 * at that position, sizes the image and adds the view to the container. destroyItem removes that
 * same view. isViewFromObject matches by identity because instantiateItem returns the view itself.
 * The page count comes from items.
 */
package com.lorrera.bluecollar.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.utils.AppUtils;
import com.lorrera.bluecollar.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter {
    private int viewCount;
    private List<View> views;
    private List<JSONObject> items;
    private Activity activity;

    public MyViewPagerAdapter(Activity activity, List<View> views, List<JSONObject> items) {
        this.activity = activity;
        this.views = views;
        this.items = items;
        // Fixed from views at construction; later changes to that list do not update it.
        this.viewCount = views.size();
    }

    //Object‘s类型
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    //销毁ViewPager中的条目
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    //返回要滑动的view的个数
    @Override
    public int getCount() {
        return items.size();
    }

    //实例化条目
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int viewIndex = position % viewCount;
        View view = views.get(position);
        ImageView imageView = view.findViewById(R.id.iv_productIntroduce);
        TextView tv_productTitle = view.findViewById(R.id.tv_productTitle);
        TextView tv_positionName = view.findViewById(R.id.tv_positionName);
        TextView tv_productIntroduce = view.findViewById(R.id.tv_productIntroduce);
        view.findViewById(R.id.tv_productImageNumber).setVisibility(View.GONE);
        tv_productIntroduce.setMaxLines(5);
        tv_positionName.setVisibility(View.VISIBLE);
        JSONObject jsonObject = items.get(position);
        // Fresh layout params replace the image's own, giving it 95x110 dp and a 10 dp end margin
        // each time a page is created.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = AppUtils.dp2px(110.0F);
        layoutParams.width = AppUtils.dp2px(95.0F);
        layoutParams.setMarginEnd(AppUtils.dp2px(10.0F));
        imageView.setLayoutParams(layoutParams);
        // Loads the "single_img" address into the image through the shared ImageLoader, passing a
        // mipmap resource and 10 as the last arguments.
        ImageLoader.getInstance().loadRounded(activity, jsonObject.optString("single_img"), imageView, R.mipmap.weijiazaizhaopianx1, 10);
        tv_productTitle.setText(jsonObject.optString("name"));
        // Prefixed with " / " so the position reads as a continuation of the title.
        tv_positionName.setText(" / " + jsonObject.optString("position"));
        tv_productIntroduce.setText(jsonObject.optString("details"));
        container.addView(view);
        return view;
    }
}
