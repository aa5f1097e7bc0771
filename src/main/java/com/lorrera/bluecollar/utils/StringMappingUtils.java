/*
 * Maps a string character by character through a reference string, shifting each character back by
 * the position of the input's last character and wrapping around at the start; translate keeps no
 * state.
 */
package com.lorrera.bluecollar.utils;

import android.text.TextUtils;

/**
 * 基于参考字符串的字符映射转换工具。
 *
 * <p>以输入字符串的最后一个字符在参考字符串中的位置作为偏移量，
 * 将其余每个字符在参考字符串中循环回退该偏移量后得到结果字符。</p>
 */
public class StringMappingUtils {

    /**
     * 以输入字符串的最后一个字符为基准，将输入字符串中其余的每个字符
     * 转换为参考字符串中对应的映射字符。
     *
     * <p>转换逻辑：</p>
     * <ol>
     *   <li>取输入字符串的最后一个字符，在参考字符串中找到它的索引 → 作为基准偏移量</li>
     *   <li>对输入字符串中其余每个字符，在参考字符串中找到它的索引，减去基准偏移量</li>
     *   <li>若结果为负数，循环加 length，保证落在参考字符串范围内（环形映射）</li>
     *   <li>以新索引取参考字符串中的字符，即为转换结果</li>
     * </ol>
     *
     * @param enteredString  输入字符串（会先转为小写）
     * @param referenceString 参考字符串
     * @return 转换后的新字符串，输入为空时返回空字符串
     */
    public static String translate(String enteredString, String referenceString) {
        if (TextUtils.isEmpty(enteredString) || TextUtils.isEmpty(referenceString)) {
            return "";
        }

        // 统一转小写
        enteredString = enteredString.toLowerCase();
        int referStrLength = referenceString.length();
        int strLength = enteredString.length();

        // 取输入字符串最后一个字符在参考字符串中的索引，作为基准偏移量
        int referenceIndex = referenceString.indexOf(enteredString.substring(
                enteredString.length() - 1, enteredString.length()));

        // 截取输入字符串的前 strLength-1 个字符（排除最后一位）
        String transcode = enteredString.substring(0, strLength - 1);
        // A one-character input leaves transcode empty, so the result is an empty string.
        StringBuilder builder = new StringBuilder();

        // 对每个字符：找到其在参考字符串中的索引，减去基准偏移量，环形映射后输出对应字符
        for (int i = 0; i < transcode.length(); i++) {
            // 计算偏移后的索引
            int tempIndex = referenceString.indexOf(transcode.charAt(i)) - referenceIndex;
            // 若偏移为负，循环加 referStrLength，保证索引在有效范围内
            while (tempIndex < 0) {
                // Example with reference "abcde" and input "ae": the key 'e' is at index 4, 'a'
                // gives 0 - 4 = -4, plus 5 is 1, so the output is "b".
                tempIndex += referStrLength;
            }
            builder.append(referenceString.charAt(tempIndex));
        }

        return builder.toString();
    }
}
