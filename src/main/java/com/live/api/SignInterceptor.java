/*
 * Signs each outgoing request just before it is sent. It adds a time parameter, then concatenates
 * a fixed prefix, the ULTOKEN and ULTID header values and every non-null parameter. It hashes that
 * string with md5, encrypts the digest with the stored RSA public key and adds the Base64 result
 * as the sign parameter.
 */
package com.live.api;

import com.live.flycadclient.Cad;
import com.live.util.CommonUtil;
import com.live.util.HttpRequest;
import com.live.util.RsaUtil;

import org.apache.commons.codec.binary.Base64;

import java.security.PublicKey;
import java.util.Map;

/**
 * 签名拦截器
 *
 */
public class SignInterceptor implements HttpRequest.PreSendListener {
    /**
     * md5前拼接字符串
     */
    private static final String SIGN_STR = "cad";

    /**
     * 拼接消息摘要
     * @param request
     */
    @Override
    public void onPreSend(HttpRequest request) {
        String ulToken = (String) request.getHeaders().get("ULTOKEN");
        String ulTid = (String) request.getHeaders().get("ULTID");
        Map<String, Object> params = request.getParams();
        params.put("time", System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        // With token abc, id 7 and params time=1000, the string starts "cadabc7time1000", followed
        // by the other parameters in the map's iteration order. A null header value is appended as
        // the text null.
        sb.append(SIGN_STR).append(ulToken).append(ulTid);
        // Called after time is added and before the loop, so whatever it leaves in params becomes
        // part of the digest.
        Cad.sign(params);
        if (params.size() > 0) {
            // 组装签名
            for (Map.Entry<String, Object> p : params.entrySet()) {
                String key = p.getKey();
                if (p.getValue() != null) {
                    String value = p.getValue().toString();
                    sb.append(key).append(value);
                }
            }
        }
        String digest = CommonUtil.md5(sb.toString());
        // If no key is stored, or if decoding or encryption throws, the trace is printed and the
        // request goes out without a sign parameter.
        try {
            PublicKey pk = RsaUtil.parsePublicKey(
                    Base64.decodeBase64(SessionStore.getPk().getBytes("utf-8")));
            byte[] encrypted = RsaUtil.encrypt(digest.getBytes("utf-8"), pk);
            // 加密生成签名
            params.put("sign", new String(Base64.encodeBase64(encrypted), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
