/*
 * A city entry with a numeric id and a display name. AddressBean.cityBeanList holds these entries.
 */
package dranora.cn.taiji.bean;

/**
 * 城市
 */

public class CityBean {
    public int id;
    public String name;

    @Override
    public String toString() {
        return "CityBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
