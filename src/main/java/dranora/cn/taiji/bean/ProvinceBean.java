/*
 * A province entry with a numeric id and a name; toString prints both.
 */
package dranora.cn.taiji.bean;

/**
 * 城市集Bean类
 *
 */

public class ProvinceBean {
    public int id;
    public String name;

    @Override
    public String toString() {
        return "ProvinceBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
