// Stand-in for the Baidu location SDK's Address.
package com.baidu.location;

public class Address {
    public final String address;
    public final String city;
    public final String province;

    public Address(String province, String city) {
        this.province = province;
        this.city = city;
        this.address = province + city;
    }
}
