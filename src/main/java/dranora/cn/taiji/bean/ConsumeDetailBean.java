/*
 * Holds one consumption record. amount is kept as a String, and the date is held both as strings
 * and as separate year, month and day ints.
 */
package dranora.cn.taiji.bean;

public class ConsumeDetailBean {

    public String amount;
    public String paymentName;
    public String recordType;
    public int day;
    public String createDate;
    public String createTime;
    public int year;
    public int month;
}
