/*
 * Holds one province and its cities. cityBeanList starts as an empty list rather than null, so
 * callers can iterate it or add to it without a null check. toString prints each city through
 * CityBean's own toString.
 */
package dranora.cn.taiji.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据
 *
 */

public class AddressBean {
    public int provinceId;
    public String provinceName;
    public List<CityBean> cityBeanList = new ArrayList<>();

    @Override
    public String toString() {
        return "AddressBean{" +
                "provinceId=" + provinceId +
                ", provinceName='" + provinceName + '\'' +
                ", cityBeanList=" + cityBeanList +
                '}';
    }
}
