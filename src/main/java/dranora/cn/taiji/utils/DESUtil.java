/*
 * Encrypts a string with DES and returns Base64 text. It returns an empty string when any step
 * fails.
 */
package dranora.cn.taiji.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数 Datas 的 DES 加密：密钥取前 8 个字节（不足补 0），DES/ECB/PKCS5Padding，结果 Base64（不换行）
 */
public class DESUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // copyOf cuts a longer key to its first 8 bytes and pads a shorter one with zero
            // bytes. A null key throws inside the try and ends in the empty result.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 8), "DES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.showLog("DESUtil", "encode error " + e.getMessage());
            return "";
        }
    }
}
