/*
 * Fetches shared filter and category tables from the server once per process and serves them to
 * the selector widgets. loadCommonData sends the stored code-table version, writes each returned
 * condition array to its cache file and records the reported version. getConditionData later reads
 * those files and falls back to bundled raw resources when a file is empty. The more-condition
 * cache feeds two widgets: one gets it without the entry whose code is "30", the other gets only
 * that entry's data array. The loaded and loading flags live in the singleton, so an unsuccessful
 * or unparsable response leaves loaded false and a later call may try again.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

import androidx.annotation.RawRes;

import com.lorrera.bluecollar.R;
import com.lorrera.bluecollar.entity.AppContextHolder;
import com.lorrera.bluecollar.widget.CategorySelectView;
import com.lorrera.bluecollar.widget.MoreConditionPopup;
import com.lorrera.bluecollar.widget.SalaryConditionPopup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共数据管理类（单例实现）
 *
 * 提供公共配置数据的加载与管理功能，包括：
 * 职位分类、更多筛选条件、薪资选项等的版本化缓存。
 * 配置数据成功加载一次后不再重复请求。
 *
 * <p>使用方式：</p>
 * <pre>
 *   CommonDataManager.getInstance().loadCommonData();
 *   JSONArray conditionData = CommonDataManager.getInstance().getConditionData(CategorySelectView.class.getSimpleName());
 * </pre>
 */
public class CommonDataManager {

    /**
     * 单例实例，在类加载时初始化。
     */
    private static final CommonDataManager INSTANCE = new CommonDataManager();

    /**
     * 标志位：配置数据是否已从服务器加载完成。
     * 为 true 时表示已成功获取过配置数据，避免重复请求。
     */
    private boolean loaded = false;

    /**
     * 标志位：是否正在加载配置数据。
     * 防止重复发起请求，配合 loaded 标记使用。
     */
    private boolean loading = false;

    /**
     * 私有构造函数，禁止外部通过 new 关键字创建实例，
     * 确保只能通过 getInstance() 获取唯一实例。
     */
    private CommonDataManager() {
        // 禁止外部实例化
    }

    /**
     * 获取单例实例。
     *
     * @return CommonDataManager 的唯一实例
     */
    public static CommonDataManager getInstance() {
        // The instance is created eagerly with the class, so every caller shares the same loaded
        // and loading flags and cache paths.
        return INSTANCE;
    }

    /**
     * 从服务器加载公共配置数据，并以版本化方式缓存在本地。
     *
     * 加载流程：
     * 1. 检查是否正在加载或已加载，避免重复请求。
     * 2. 携带本地缓存的版本号（common_code_ver）请求服务器。
     * 3. 响应中按 type 区分数据类型：
     *    - more_condition（更多筛选条件）→ 缓存至 AppFilePaths.moreConditionCachePath
     *    - position（职位分类）→ 缓存至 AppFilePaths.positionCategoryCachePath
     * 4. 每项数据都会更新本地版本号，下次请求携带新版本。
     *
     * <p>解析异常时清空本地版本号。</p>
     */
    public void loadCommonData() {
        // 防重复：正在加载或已加载成功则跳过
        if (loading || loaded) {
            return;
        }
        // Set before the asynchronous request goes out, so a second call made while the response
        // is still pending returns early instead of sending a duplicate request.
        loading = true;

        // The stored version is appended to the action string; after a parse failure the catch
        // block below has reset it to an empty string.
        NetWorkRequestUtils.sendRequest(null, "get_common_data&common_code_ver=" + PreferenceUtils.getCacheCodeTableVersion(), null, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("success")) {
                    JSONArray commonData = jsonObject.optJSONArray("data");
                    // An absent or empty data array still counts as a successful load: loaded
                    // becomes true and no cache file is touched, so files from an earlier load
                    // keep serving getConditionData.
                    if (commonData != null && commonData.length() > 0) {
                        CacheUtils.createDirectories();
                        for (int i = 0; i < commonData.length(); i++) {
                            JSONObject commonDataItem = commonData.optJSONObject(i);
                            String type = commonDataItem.optString("type");
                            String version = commonDataItem.optString("version");

                            // 缓存版本号
                            PreferenceUtils.setCacheCodeTableVersion(version);

                            // The version is saved before this check, so an item without condition
                            // data still advances it; with several items, the version of the last
                            // item processed is the one left stored.
                            JSONArray conditionArray = commonDataItem.optJSONArray("condition_data");
                            if (conditionArray == null || conditionArray.length() == 0) {
                                continue;
                            }

                            // 按数据类型写入对应的缓存文件
                            if (TextUtils.equals(type, "more_condition")) {
                                // Each write replaces the whole cache file with the array's JSON
                                // text; items whose type is neither of the two shown only have
                                // their version recorded.
                                CacheUtils.writeFileWithTrace(AppFilePaths.moreConditionCachePath, conditionArray.toString());
                            } else if (TextUtils.equals(type, "position")) {
                                CacheUtils.writeFileWithTrace(AppFilePaths.positionCategoryCachePath, conditionArray.toString());
                            }
                        }
                    }
                    // Reached only when success is true; a response with success false changes
                    // neither the cache files nor this flag, so the next call sends the request
                    // again.
                    loaded = true;
                }
            } catch (Exception e) {
                // 解析异常时清空版本号
                PreferenceUtils.setCacheCodeTableVersion("");
                // Any exception in the loop lands here, including one thrown while writing a file:
                // files already written stay in place, but the version is reset and loaded stays
                // false, so the next call requests again with an empty version.
                AppLog.logException(e.getLocalizedMessage());
            } finally {
                // Clearing loading in finally lets a later call retry after a failure; after a
                // successful load the loaded flag alone keeps blocking further requests.
                loading = false;
            }
        });
    }

    /**
     * 根据选择器类型返回对应的配置数据。
     *
     * 数据来源（按优先级）：
     * 1. 优先从本地文件缓存读取（由 loadCommonData 缓存的服务器数据）。
     * 2. 如果本地缓存为空，回退到 raw 资源文件（内置默认数据）。
     *
     * <p>对于 MoreConditionPopup 类型，本地缓存的数据会过滤掉 code="30" 的选项；
     * 对于 SalaryConditionPopup 类型，本地缓存的数据会取 code="30" 项下的 data。</p>
     *
     * @param type 选择器类型的简单类名，使用 CategorySelectView.class.getSimpleName()
     *             或 MoreConditionPopup.class.getSimpleName() 等形式传入
     * @return 配置数据的 JSONArray，无法获取时返回 null
     */
    public JSONArray getConditionData(String type) {
        // Stays null for any type other than the three widget class names, and also when reading
        // or parsing throws, since the catch only logs.
        JSONArray result = null;
        try {
            if (TextUtils.equals(type, CategorySelectView.class.getSimpleName())) {
                // 优先读本地缓存，无缓存再回退到 raw 文件
                String cachedData = CacheUtils.readFile(AppFilePaths.positionCategoryCachePath);
                if (!TextUtils.isEmpty(cachedData)) {
                    result = new JSONArray(cachedData);
                } else {
                    result = loadRawJson(R.raw.position_category);
                }
            } else if (TextUtils.equals(type, MoreConditionPopup.class.getSimpleName())) {
                // 优先读本地缓存，无缓存再回退到 raw 文件
                String cachedData = CacheUtils.readFile(AppFilePaths.moreConditionCachePath);
                if (!TextUtils.isEmpty(cachedData)) {
                    result = new JSONArray(cachedData);
                    // 移除 code="30" 的特殊数据
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject temp = result.optJSONObject(i);
                        if (TextUtils.equals(temp.optString("code"), "30")) {
                            result = JsonUtils.removeItemAt(result, i);
                            break;
                        }
                    }
                } else {
                    // The raw fallback is returned as parsed, without the code "30" filtering
                    // applied to cached data.
                    result = loadRawJson(R.raw.home_page_more_condition);
                }
            } else if (TextUtils.equals(type, SalaryConditionPopup.class.getSimpleName())) {
                // 优先读本地缓存，无缓存再回退到 raw 文件
                String cachedData = CacheUtils.readFile(AppFilePaths.moreConditionCachePath);
                if (!TextUtils.isEmpty(cachedData)) {
                    // If no entry has code "30", the loop ends without replacing result and the
                    // full more-condition array is returned; if that entry has no data array,
                    // optJSONArray makes the result null.
                    result = new JSONArray(cachedData);

                    // 提取 code="30" 的子数据
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject temp = result.optJSONObject(i);
                        if (TextUtils.equals(temp.optString("code"), "30")) {
                            result = temp.optJSONArray("data");
                            break;
                        }
                    }
                } else {
                    // The bundled salary file is returned as a whole, with no extraction step.
                    result = loadRawJson(R.raw.salary);
                }
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 从 raw 资源文件加载 JSON 数组数据。
     *
     * @param resId raw 资源文件 ID
     * @return 解析后的 JSONArray，解析失败返回 null
     */
    private JSONArray loadRawJson(@RawRes int resId) {
        // Returns null both when the resource text is empty and when reading or parsing throws, so
        // callers of getConditionData must handle null even for the bundled fallback.
        try {
            String jsonStr = CacheUtils.readStream(
                    AppContextHolder.getContext().getResources().openRawResource(resId));
            if (!TextUtils.isEmpty(jsonStr)) {
                return new JSONArray(jsonStr);
            }
        } catch (Exception e) {
            AppLog.logException(e.getLocalizedMessage());
        }
        return null;
    }
}
