/*
 * Lets the user choose one option in each specification group and a quantity, shows the price of
 * the matching SKU, and forwards the choice to PlaceAnOrderActivity. initData parses the SkuList
 * and SpecList strings from the Intent. Spec entries whose ParentID is "0" become groups, each
 * tracked by a SelectType whose ChildID is -1 until an option is chosen, and entries whose
 * ParentID equals a group's ID are that group's options. Tapping an option stores its ID in the
 * group's SelectType and calls imputedPrice, which finds the SKU whose AttributeList matches the
 * chosen IDs and sets skuID, unitPrice and the total. The quantity buttons also recompute the
 * total, and buy_now first checks that every group has a choice and that a price was found.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.StringChange;
import dranora.cn.taiji.view.MyGridView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarqueActivity extends BaseSingleActivity {
    private ImageButton mImgBtnRight;
    private TextView mTvTitle;
    private LinearLayout ll_quxiao;
    private ListView type_list;

    /**
     * Each SKU map is read for "ID", "SellPrice" and "AttributeList", the last compared as a
     * string against the current selection.
     */
    private List<Map<String, Object>> SkuList;
    /**
     * A flat list of both groups and options, linked only by ParentID; it is scanned again for
     * every group row drawn.
     */
    private List<Map<String, Object>> SpecList;
    private List<Map<String, Object>> TypeList;
    private TypeAdapter typeAdapter;
    private TextView totalPrices, tv_goods_count, buy_now;
    private GridViewAdapter gridViewAdapter;

    /**
     * One entry per group, in the same order as TypeList; that order also sets the order of IDs in
     * the string imputedPrice builds.
     */
    private List<SelectType> selectTypeList;
    private String skuID = "";
    /**
     * Null until a SKU matches the current selection; buy_now will not continue while it is null.
     */
    private Double unitPrice;
    /**
     * The quantity starts at 1 and is never left below 1.
     */
    private int number = 1;
    private Button btn_subtract, btn_add;
    private String merchandiseName, merchandiseImg;

    /**
     * The group's ID and name, plus the ID of the option chosen in it, with -1 meaning none has
     * been chosen yet.
     */
    class SelectType {
        private String ParentID, ParentName;
        private int ChildID;
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_marque;
    }

    @Override
    public void initView() {

        ll_quxiao = (LinearLayout) findViewById(R.id.ll_quxiao);
        type_list = (ListView) findViewById(R.id.type_list);
        totalPrices = (TextView) findViewById(R.id.totalPrices);
        tv_goods_count = (TextView) findViewById(R.id.tv_goods_count);
        buy_now = (TextView) findViewById(R.id.buy_now);
        btn_subtract = (Button) findViewById(R.id.btn_subtract);
        btn_add = (Button) findViewById(R.id.btn_add);
    }

    @Override
    public void initTitle() {

    }

    @Override
    public void initData() {
        getIntent().getExtras().getLong("ID");
        merchandiseName = getIntent().getExtras().getString("merchandiseName");
        merchandiseImg = getIntent().getExtras().getString("merchandiseImg");
        String SkuListStr = getIntent().getExtras().getString("SkuList");
        String SpecListStr = getIntent().getExtras().getString("SpecList");
        SkuList = StringChange.getList(SkuListStr);
        SpecList = StringChange.getList(SpecListStr);

        TypeList = new ArrayList<>();
        selectTypeList = new ArrayList<>();
        // Only top-level entries (ParentID "0") are kept here; their options are found later by
        // TypeAdapter, which matches each entry's ParentID against the group's ID.
        for (Map<String, Object> map : SpecList) {
            if (String.valueOf(map.get("ParentID")).equals("0")) {
                TypeList.add(map);
                SelectType selectType = new SelectType();
                selectType.ParentID = String.valueOf(map.get("ID"));
                selectType.ParentName = String.valueOf(map.get("Title"));
                selectType.ChildID = -1;
                selectTypeList.add(selectType);
            }
        }
        typeAdapter = new TypeAdapter(TypeList);
        type_list.setAdapter(typeAdapter);
        // Called after setAdapter so that the measuring step can build each row through the
        // adapter.
        setListViewHeight(type_list);
    }

    @Override
    public void initListener() {
        ll_quxiao.setOnClickListener(this);
        buy_now.setOnClickListener(this);
        btn_subtract.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }

    @Override
    public void dealOhterClick(View view) {
        switch (view.getId()) {
            case R.id.ll_quxiao:
                finish();
                break;


            case R.id.btn_subtract:
                // Going below 1 shows a toast and puts the value back: 1 becomes 0 and is reset to
                // 1, and the total is still recomputed.
                number--;
                if (number < 1) {
                    Toast.makeText(this, "物品数量最小为1", Toast.LENGTH_SHORT).show();
                    number = 1;
                }
                tv_goods_count.setText(String.valueOf(number));
                imputedPrice();
                break;
            case R.id.btn_add:
                number++;
                tv_goods_count.setText(String.valueOf(number));
                imputedPrice();
                break;
            case R.id.buy_now:

                Boolean sign = true;
                // Stops at the first group with no choice and names it in the toast, so only one
                // prompt appears per tap.
                for (SelectType selectType : selectTypeList) {
                    if (selectType.ChildID == -1) {
                        sign = false;
                        Toast.makeText(this, "请选择" + selectType.ParentName, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Every group has a choice, but no SKU's AttributeList equals that combination, so
                // there is no price to order with.
                if (sign && unitPrice == null) {
                    sign = false;
                    Toast.makeText(this, "所选规格暂无商品", Toast.LENGTH_SHORT).show();
                }
                if (sign) {
                    Intent intent = new Intent(mContext, PlaceAnOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("merchandiseName", merchandiseName);
                    bundle.putString("merchandiseImg", merchandiseImg);
                    // unitPrice is known to be non-null here, because sign would already be false
                    // otherwise.
                    bundle.putDouble("unitPrice", unitPrice);
                    bundle.putInt("number", number);
                    bundle.putString("skuID", skuID);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 计算价格
     */
    private void imputedPrice() {

        // Builds a JSON-like array of quoted IDs in group order, with no spaces. For example,
        // choices 12 and 15 give ["12","15"], while a group with no choice adds "-1".
        String str = "";
        for (SelectType selectType : selectTypeList) {
            if (str.equals("")) {
                str += "\"" + selectType.ChildID + "\"";
            } else {
                str += ",\"" + selectType.ChildID + "\"";
            }
        }
        String selectTypeStr = "[" + str + "]";
        // Cleared before searching, so a combination with no match removes the previous SKU,
        // blanks the price and shows a total of "0".
        skuID = "";
        unitPrice = null;
        totalPrices.setText("0");
        for (Map<String, Object> map : SkuList) {

            // Matching is exact string equality on the AttributeList's text. The loop does not
            // stop at a match, so if two SKUs match, the later one wins.
            if (String.valueOf(map.get("AttributeList")).equals(selectTypeStr)) {
                skuID = String.valueOf(map.get("ID"));
                unitPrice = Double.valueOf(String.valueOf(map.get("SellPrice")));
                // The product is rounded half-up to two decimals. For example, 3 × 19.9 is
                // 59.699999999999996 as a double and becomes 59.7.
                Double totalPrice = new BigDecimal(number * unitPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                totalPrices.setText(String.valueOf(totalPrice));
            }
        }
    }

    /**
     * One row per specification group: a title plus a grid of that group's options.
     */
    public class TypeAdapter extends BaseAdapter {

        private List<Map<String, Object>> uList;

        public TypeAdapter(List<Map<String, Object>> uList) {
            this.uList = uList;
        }

        @Override
        public int getCount() {
            return uList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return uList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_marque_item, null);
                holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
                holder.gridview = (MyGridView) convertView.findViewById(R.id.gridview);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Map<String, Object> currentItem = uList.get(position);
            holder.type_name.setText(currentItem.get("Title").toString());

            // The group's options are collected on each bind by scanning all of SpecList for
            // entries whose ParentID equals this group's ID.
            List<Map<String, Object>> TypeDetailsList = new ArrayList<>();
            for (Map<String, Object> map : SpecList) {
                if (String.valueOf(map.get("ParentID")).equals(String.valueOf(currentItem.get("ID")))) {
                    TypeDetailsList.add(map);
                }
            }

            // A new GridViewAdapter is made on every bind, so its highlighted position starts at
            // -1 each time the row is drawn again. The shared gridViewAdapter field keeps only the
            // last one made.
            gridViewAdapter = new GridViewAdapter(TypeDetailsList);
            holder.gridview.setAdapter(gridViewAdapter);
            return convertView;
        }

        class Holder {
            TextView type_name;
            MyGridView gridview;
        }
    }

    public class GridViewAdapter extends BaseAdapter {
        private List<Map<String, Object>> uList;

        public GridViewAdapter(List<Map<String, Object>> uList) {
            this.uList = uList;
        }

        @Override
        public int getCount() {
            return uList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return uList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position of the highlighted option within this group's grid, with -1 for none; it
         * affects only the background, while the actual choice is kept in selectTypeList.
         */
        private int clickTemp = -1;

        //标识选择的Item
        public void setSeclection(int position) {
            clickTemp = position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_marque_child_item, null);
                holder.child_name = (TextView) convertView.findViewById(R.id.child_name);
                holder.child_item = (LinearLayout) convertView.findViewById(R.id.child_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Map<String, Object> currentItem = uList.get(position);
            holder.child_name.setText(currentItem.get("Title").toString());
            //在给View绑定点击事件的时候需要对外部变量赋值为final,否则在点击回调中无法使用
            //这个值如果是int，就赋值为final，如果是对象，他的字段可以变化
            if (clickTemp == position) {
                // The chosen cell gets the selected shape and every other cell the gray one, so at
                // most one option per grid looks selected.
                holder.child_item.setBackgroundResource(R.drawable.shape_select);
            } else {
                holder.child_item.setBackgroundResource(R.drawable.shape_gray);
            }
            holder.child_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order matters: mark the position, store the option's ID in the
                    // SelectType whose ParentID matches, recompute the price with the new choice,
                    // and then redraw so the highlight moves.
                    setSeclection(position);
                    for (SelectType selectType : selectTypeList) {
                        if (selectType.ParentID.equals(String.valueOf(currentItem.get("ParentID")))) {
                            selectType.ChildID = Integer.parseInt(String.valueOf(currentItem.get("ID")));
                        }
                    }
                    imputedPrice();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class Holder {
            LinearLayout child_item;
            TextView child_name;
        }

    }

    /**
     * Sets the ListView's height to the sum of all row heights plus the dividers between them, so
     * every row is laid out at once. For example, 3 rows of 120 px with a 2 px divider give 360 +
     * 2 × 2 = 364.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // The measure(0, 0) call passes an unspecified MeasureSpec with size 0 for both
                // sides, so each row reports its natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }
}
