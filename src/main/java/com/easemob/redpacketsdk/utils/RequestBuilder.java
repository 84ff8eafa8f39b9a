package com.easemob.redpacketsdk.utils;

import android.net.Uri;

import java.util.HashMap;

/**
 * Builds the module's URLs on the server base from the system property taiji.rp.server
 * (web pages: taiji.rp.web, default the server base); without it, full URLs stay as the module names them.
 */
public class RequestBuilder {
    private static RequestBuilder instance;

    public static synchronized RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    public String getServer() {
        return System.getProperty("taiji.rp.server", "https://api.service.example");
    }

    public String buildUrl(String path) {
        return getServer() + path;
    }

    /** Puts the path of a full URL on the server base, if one is set. */
    public String url(String fullUrl) {
        return System.getProperty("taiji.rp.server") == null || fullUrl.startsWith(getServer()) ? fullUrl : buildUrl(fullUrl.substring(fullUrl.indexOf('/', 8)));
    }

    /** Puts the path of a web page URL on the web base, if one is set. */
    public String webUrl(String fullUrl) {
        String web = System.getProperty("taiji.rp.web", System.getProperty("taiji.rp.server"));
        return web == null ? fullUrl : web + fullUrl.substring(fullUrl.indexOf('/', 8));
    }

    /** Form fields from key/value pairs (RedPacketRequest leaves out null values). */
    public static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private String query(String path, String... keyValues) {
        Uri.Builder builder = Uri.parse(buildUrl(path)).buildUpon();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            builder.appendQueryParameter(keyValues[i], keyValues[i + 1]);
        }
        return builder.build().toString();
    }

    public String buildProvinceListRequest() {
        return buildUrl("/api/bank/provinces");
    }

    public String buildCityRequest(String provinceNo) {
        return query("/api/bank/cities", "pno", provinceNo);
    }

    public String buildBankBranchRequest(String bankNo, String cityNo, String bankName) {
        return query("/api/bank/branches", "bankNo", bankNo, "cno", cityNo, "bankName", bankName);
    }

    public String buildCardBinRequest(String cardNo) {
        return query("/api/hongbao/payment/card-bin", "CardNo", cardNo);
    }

    public String buildDetailRequest(String redPacketId) {
        return query("/api/hongbao/ad/detail", "ID", redPacketId);
    }

    public String buildPacketDetailRequest(String redPacketId, int offset, int length) {
        return query("/api/hongbao/detail", "ID", redPacketId, "Offset", String.valueOf(offset), "Length", String.valueOf(length));
    }

    public String buildRecordRequest(boolean received, int offset, int length) {
        return query(received ? "/api/hongbao/record/received" : "/api/hongbao/record/sent",
                "Offset", String.valueOf(offset), "Length", String.valueOf(length));
    }
}
