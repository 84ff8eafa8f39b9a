/*
 * Base fragment that caches the attached Context and builds its view from a layout id. Once the
 * view is inflated it calls initView, initListener and initData in that fixed order, so subclasses
 * can use views found in initView inside the other two.
 */
package dranora.cn.taiji.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext stays null until the fragment is attached, so subclasses should read it only
        // after onAttach.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLyoutId(), container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    public abstract int getLyoutId();

    public abstract void initView(View view);

    public abstract void initListener();

    public abstract void initData();
}
