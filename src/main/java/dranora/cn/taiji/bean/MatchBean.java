/*
 * Groups matches by month. A MatchBean holds a month number and the MatchDetailBean entries for
 * that month, and each entry carries only its own day, so a full date is the month plus the day.
 */
package dranora.cn.taiji.bean;

import java.util.ArrayList;
import java.util.List;

public class MatchBean {
    public int month;
    /**
     * Starts as an empty list, so a month with no matches can be iterated without a null check.
     */
    public List<MatchDetailBean> matchDetailList = new ArrayList<>();

    @Override
    public String toString() {
        return "MatchBean{" +
                "month=" + month +
                ", matchDetailList=" + matchDetailList +
                '}';
    }

    /**
     * One match within the month, with a numeric id and an isApply int flag. toString prints day,
     * title, address and mannager but omits id and isApply.
     */
    public static class MatchDetailBean {
        public String address;
        public String title;
        public String mannager;
        public int day;
        public int id;
        public int isApply;

        @Override
        public String toString() {
            return "MatchDetailBean{" +
                    "day=" + day +
                    ", title='" + title + '\'' +
                    ", address='" + address + '\'' +
                    ", mannager='" + mannager + '\'' +
                    '}';
        }
    }
}
