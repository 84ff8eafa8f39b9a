/*
 * Shows the web page behind a carousel item in an X5WebView with JavaScript on and no zoom
 * controls. The CarouselBean passed as the "banner" extra supplies both the toolbar title
 * (shortened when long) and the htmlUrl to load.
 */
package dranora.cn.taiji.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;

import dranora.cn.taiji.R;
import dranora.cn.taiji.bean.CarouselBean;
import dranora.cn.taiji.view.webview.X5WebView;

public class BannerActivity extends BaseActivity
{
	private TextView mTvTitle;
	private RelativeLayout mRlRight;
	private X5WebView mWebView;

	@Override
	public int getLayoutID()
	{
		return R.layout.activity_banner;
	}

	@Override
	public void initView()
	{
		mTvTitle=(TextView)findViewById(R.id.tv_title);
		mRlRight=(RelativeLayout)findViewById(R.id.rl_right);
		mWebView=(X5WebView)findViewById(R.id.webview);
		//设置WebView可以执行JavaScript
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		//不显示内置缩放控件
		webSettings.setBuiltInZoomControls(false);
	}

	@Override
	public void initTitle()
	{
		//隐藏右角按钮
		mRlRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData()
	{
		// If the title is empty, the title view keeps the layout's text.
		CarouselBean banner = (CarouselBean)getIntent().getSerializableExtra("banner");
		if(!TextUtils.isEmpty(banner.title))
		{
			//如果标题达到10个字,则截取前7个字
			if(banner.title.length()>=10)
			{
				String newTitle=banner.title.substring(0,7);
				mTvTitle.setText(newTitle+"...");
			}else
			{
				mTvTitle.setText(banner.title);
			}
		}

		loadUrl(banner);
	}

	/**
	 * 加载网址
	 */
	private void loadUrl(CarouselBean banner)
	{
		String url=banner.htmlUrl;
		mWebView.loadUrl(url);

	}

	/**
	 * No views get listeners here, which is why dealOhterClick is empty.
	 */
	@Override
	public void initListener()
	{

	}

	@Override
	public void dealOhterClick(View view)
	{

	}
}
