/*
 * Shows one article and its latest comments, and lets the user post a comment. getIntentData reads
 * the article id and fires two POST requests: one for the article detail and one for the first
 * page of comments. Each request body starts from AppContext.firstGetData, appends
 * ZICBDYC-prefixed key/value pairs, is DES-encoded with line breaks stripped, and is sent as
 * "Datas" together with the stored token. Detail responses load the article URL into the WebView
 * and show the reply count. Comment responses refill the shared commentBeanList and rebuild the
 * adapter; posting a comment refreshes that list again.
 */
package dranora.cn.taiji.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranora.myutils.AppContext;
import cn.dranora.myutils.SPUtils;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import dranora.cn.taiji.R;
import dranora.cn.taiji.adapter.DefaultBaseAdapter;
import dranora.cn.taiji.bean.ArticleDetailBean;
import dranora.cn.taiji.bean.CommentBean;
import dranora.cn.taiji.utils.DESUtil;
import dranora.cn.taiji.utils.LoadingUtils;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.utils.NetUtils;
import dranora.cn.taiji.utils.ToastUtils;
import dranora.cn.taiji.view.CircleImageView;
import dranora.cn.taiji.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity
{
	private TextView mTvTitle;
	private ImageButton mImgBtnRight;
	private XListView mListView;
	private WebView mWebView;
	private TextView mTvCommentCount;
	private ImageView mImgHeadIcon;
	private EditText mEtComment;
	private Button mBtnComment;
	private RelativeLayout mRlCommentMore;
	private TextView mTvCommentMore;
	private ImageView mImgCommentMoreArrow;
	
	/**
	 * Shared by requestCommentList (clears and refills it), every adapter built in
	 * setCommentAdapter (each wraps this same instance) and dealOhterClick (checks whether it is
	 * empty).
	 */
	private List<CommentBean> commentBeanList=new ArrayList<CommentBean>();
	
	/**
	 * Holds the intent extra, or -1 when the extra is absent. It is reused for posting comments,
	 * refreshing the list and opening the more-comments screen.
	 */
	private int articleId;

	@Override
	public int getLayoutID()
	{
		return R.layout.activity_article_detail;
	}

	@Override
	public void initView()
	{
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
		mListView=(XListView)findViewById(R.id.listview);
		// Must follow the cast above, because initListView works on mListView.
		initListView();
		mWebView=(WebView)findViewById(R.id.webview);
		mTvCommentCount=(TextView)findViewById(R.id.tv_comment_count);
		mImgHeadIcon=(ImageView)findViewById(R.id.img_head_icon);
		// The avatar is loaded only when a stored path exists; otherwise the ImageView keeps the
		// layout's image. Picasso uses the default icon both while loading and on error.
		if(!TextUtils.isEmpty(SPUtils.newIntance(mContext).getHeadIconPath()))
		{
			Picasso.with(mContext).load(SPUtils.newIntance(mContext).getHeadIconPath()).placeholder(R.mipmap.default_head_icon).error(R.mipmap.default_head_icon).into(mImgHeadIcon);
		}
		mEtComment=(EditText)findViewById(R.id.et_comment_content);
		mBtnComment=(Button)findViewById(R.id.btn_comment);
		mRlCommentMore=(RelativeLayout)findViewById(R.id.rl_comment_more);
		mTvCommentMore=(TextView)findViewById(R.id.tv_comment_more);
		mImgCommentMoreArrow=(ImageView)findViewById(R.id.img_arrow);
	}
	private void initListView()
	{
		View headView=View.inflate(mContext, R.layout.view_listview_head_article,null);
		View footView=View.inflate(mContext, R.layout.view_listview_foot_article,null);
		// Header and footer are attached here, before setCommentAdapter ever sets an adapter.
		mListView.addHeaderView(headView);
		mListView.addFooterView(footView);
		
		// Both pull gestures are off, so the list only ever shows the single page fetched by
		// requestCommentList.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		
	}

	@Override
	public void initTitle()
	{
		mTvTitle.setText("博文详情");
		mImgBtnRight.setVisibility(View.GONE);
	}

	@Override
	public void initData()
	{
		
		getIntentData();
	}
	
	/**
	 * 从Intent中获取数据
	 */
	private void getIntentData()
	{
		articleId=getIntent().getIntExtra("articleId", -1);
		// Both requests start back to back without waiting for each other, so their responses may
		// arrive in either order.
		requestArticleDetail(articleId); 
		requestCommentList(articleId);
	}

	@Override
	public void initListener()
	{
		
		mBtnComment.setOnClickListener(this);
		mRlCommentMore.setOnClickListener(this);
	}

	@Override
	public void dealOhterClick(View view)
	{
		switch (view.getId())
		{
			case R.id.rl_comment_more:
				// With no comments loaded, the click does nothing, matching the hidden arrow set
				// in setCommentAdapter.
				if(commentBeanList.size()==0)
				{
					//不可点击
				}else {
					Intent intentToCommentMore = new Intent(mContext, ArticleCommentMoreActivity.class);
					intentToCommentMore.putExtra("articleId", articleId);
					startActivity(intentToCommentMore);
				}
	
				break;
			case R.id.btn_comment:
				requestComment();
				break;
		}
	}

	/**
	 * 请求评论
	 */
	private void requestComment()
	{
		// Trimmed first, so whitespace-only input counts as empty: it shows an error on the field
		// and sends no request.
		String content=mEtComment.getText().toString().trim();
		if(TextUtils.isEmpty(content))
		{
			mEtComment.setError("请输入评论内容");
		}else {
			// The pairs are concatenated without separators. For example, id 12 with content "hi"
			// gives prefix + "ZICBDYCID=12ZICBDYCContent=hiZICBDYCPostCategory=1".
			StringBuilder sb = new StringBuilder(AppContext.firstGetData(mContext));
			sb.append("ZICBDYCID=").append(articleId).append("ZICBDYCContent=").append(content)
					.append("ZICBDYCPostCategory=").append(1);
			String datas = DESUtil.encode("DES_KEY_PLACEHOLDER", sb.toString());
			LogUtils.showLog("BZL", "LoginActivity加密" + datas);
			// Removes every CR and LF from the encoded text before it goes into the form field.
			datas = datas.replaceAll("\r|\n", "");
			LogUtils.showLog("BZL", "LoginActivitydatas>>>>>" + datas);
			OkHttpUtils.post().url(NetUtils.BASE_URL + NetUtils.ARTICLE_COMMENT).addParams("Datas", datas)
					.addParams("Token", SPUtils.newIntance(mContext).getToken()
					).build().execute(new StringCallback()
			{
				@Override
				public void onBefore(Request request, int id)
				{
					super.onBefore(request, id);
					// The loading dialog opened here is closed in onError or in the finally block
					// of onResponse, so every outcome dismisses it.
					LoadingUtils.newInstance(mContext);
					LoadingUtils.setLoadingText("正在加载,请稍候...");
					LoadingUtils.show(false);
				}

				@Override
				public void onError(Call call, Exception e, int id)
				{
						LoadingUtils.dismiss();
						ToastUtils.showToast(mContext, "评论失败");
				}
	
				@Override
				public void onResponse(String response, int id)
				{
		            LogUtils.showLog("mrrlb", "博文评论>>>" + response);
					try
					{
						JSONObject jsonObject = new JSONObject(response);
						boolean success=jsonObject.optBoolean("Success");
						if(success)
						{
							ToastUtils.showToast(mContext, "评论成功");
							// Reloads the comment list, then shows the server's new ReplyCount and
							// clears the input. Unlike updateUI, a count of 0 here shows as "0条".
							requestCommentList(articleId);
							JSONObject jsonData=jsonObject.optJSONObject("JsonData");
							int replyCount=jsonData.optInt("ReplyCount");
							mTvCommentCount.setText(replyCount+"条");
							mEtComment.setText("");
						}else
						{
							ToastUtils.showToast(mContext, jsonObject.optString("Msg"));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						// A parse failure shows the busy toast; the finally block still closes the
						// dialog.
						ToastUtils.showBusyToast(mContext);
					}finally
					{
						LoadingUtils.dismiss();
					}
	
				}
			});
		}
	}

	/**
	 * 更新UI
     */
	private void updateUI(ArticleDetailBean articleDetailBean)
	{
		mWebView.loadUrl(articleDetailBean.url);
		// Zero replies shows "暂无" instead of a number. For example, 3 replies shows "3条".
		if(articleDetailBean.replyCount==0)
		{
			mTvCommentCount.setText("暂无");
		}else 
		{
			mTvCommentCount.setText(articleDetailBean.replyCount+"条");
		}
		
		
	}

	/**
	 * 请求博文详情
	 */
	private void requestArticleDetail(int articleId)
	{
		StringBuilder sb=new StringBuilder(AppContext.firstGetData(mContext));
		// The detail request carries only the article id after the prefix.
		sb.append("ZICBDYCID=").append(articleId);
		String datas= DESUtil.encode("DES_KEY_PLACEHOLDER",sb.toString());
		LogUtils.showLog("BZL","LoginActivity加密"+datas);
		datas=datas.replaceAll("\r|\n","");
		LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
		OkHttpUtils.post ().url(NetUtils.BASE_URL+NetUtils.ARTICLE_DETAIL).addParams ("Datas",datas)
				.addParams("Token",SPUtils.newIntance(mContext).getToken()
				).build ().execute (new StringCallback ()
		{
			@Override
			public void onBefore(Request request, int id)
			{
				super.onBefore(request, id);
				LoadingUtils.newInstance(mContext);
				LoadingUtils.setLoadingText("正在加载,请稍后...");
				LoadingUtils.show(false);
			}

			@Override
			public void onError(Call call, Exception e, int id)
			{
				LoadingUtils.dismiss ();
				ToastUtils.showBusyToast (mContext);
			}

			@Override
			public void onResponse(String response, int id)
			{
				LogUtils.showLog ("mrrlb","获取到的博文详情>>>"+response);
				try
				{
					JSONObject jsonObject = new JSONObject (response);
					boolean success=jsonObject.optBoolean ("Success");
					if(success)
					{
						JSONObject jsonData=jsonObject.optJSONObject ("JsonData");
						// optString returns "" and optInt returns 0 for missing keys, so an absent
						// ReplyCount shows as "暂无". updateUI reads only url and replyCount from
						// this bean.
						ArticleDetailBean articleDetailBean=new ArticleDetailBean();
						articleDetailBean.content=jsonData.optString ("Content");
						articleDetailBean.createTime=jsonData.optString ("CreateTime");
						articleDetailBean.customerName=jsonData.optString ("CustomerName");
						articleDetailBean.id=jsonData.optInt ("ID");
						articleDetailBean.isLikes=jsonData.optInt ("IsLikes");
						articleDetailBean.likesCount=jsonData.optInt ("LikesCount");
						articleDetailBean.pic=jsonData.optString ("Pic");
						articleDetailBean.pic1=jsonData.optString ("Pic1");
						articleDetailBean.pic2=jsonData.optString ("Pic2");
						articleDetailBean.pic3=jsonData.optString ("Pic3");
						articleDetailBean.replyCount=jsonData.optInt ("ReplyCount");
						articleDetailBean.title=jsonData.optString ("Title");
						articleDetailBean.url=jsonData.optString ("Url");
						updateUI(articleDetailBean);
					}else
					{
						ToastUtils.showToast (mContext,jsonObject.optString ("Msg"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace ();
					ToastUtils.showBusyToast (mContext);
				}
				finally
				{
					LoadingUtils.dismiss ();
				}
				
				}
		});
	}
	
	/**
	 * 请求评论列表
	 */
	private void requestCommentList(int articleId)
	{
		StringBuilder sb=new StringBuilder(AppContext.firstGetData(mContext));
		// Asks for page index 0 with 5 items per page, with PostCategory 1 and IsReply 1, and uses
		// the article id as ParentID.
		sb.append("ZICBDYCParentID=").append(articleId)
				.append("ZICBDYCPostCategory=").append(1)
				.append("ZICBDYCIsReply=").append(1)
				.append("ZICBDYCPageIndex=").append(0)
				.append("ZICBDYCPageSize=").append(5);
		String datas= DESUtil.encode("DES_KEY_PLACEHOLDER",sb.toString());
		LogUtils.showLog("BZL","LoginActivity加密"+datas);
		datas=datas.replaceAll("\r|\n","");
		LogUtils.showLog("BZL","LoginActivitydatas>>>>>"+datas);
		OkHttpUtils.post().url(NetUtils.BASE_URL+NetUtils.ARTICLE_OR_CARD_LIST).addParams("Datas",datas)
				.addParams("Token", SPUtils.newIntance(mContext).getToken()
				).build().execute(new StringCallback()
		{
			// This request has no onBefore, so no loading dialog appears. On error, the adapter is
			// rebuilt from whatever the list already holds, so "暂无评论" shows if nothing has loaded
			// yet.
			@Override
			public void onError(Call call, Exception e, int id)
			{
				setCommentAdapter();
				ToastUtils.showBusyToast(mContext);
			}
	
			@Override
			public void onResponse(String response, int id)
			{
				LogUtils.showLog("mrrlb", "获取到的博文评论列表>>>" + response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					boolean success=jsonObject.optBoolean("Success");
					// When Success is false, nothing is touched: no toast, and the list and the
					// "more" row keep their previous state.
					if(success)
					{
						// The list is cleared before refilling, so the refresh after posting a
						// comment does not duplicate entries.
						commentBeanList.clear();
						JSONArray jsonData=jsonObject.optJSONArray("JsonData");
						for (int i=0;i<jsonData.length();i++)
						{
							CommentBean commentBean=new CommentBean();
							JSONObject commentJsonObject=jsonData.optJSONObject(i);
							commentBean.pic=commentJsonObject.optString("Pic");
							commentBean.customerName=commentJsonObject.optString ("CustomerName");
							commentBean.createTime=commentJsonObject.optString ("CreateTime");
							commentBean.content=commentJsonObject.optString ("Content");

							commentBeanList.add(commentBean);
						}
						// A new adapter is set each time instead of notifying the old one of the
						// change.
						setCommentAdapter();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * listView的适配器
	 */
	private class MyAdapter extends DefaultBaseAdapter<CommentBean>
	{
		public MyAdapter(List<CommentBean> datas)
		{
			super(datas);
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			CommentViewHolder viewHolder;
			// Rows are recycled: the holder is stored in the view's tag so child lookups happen
			// only once per inflated row.
			if(convertView==null)
			{
				view=View.inflate(mContext, R.layout.view_listview_item_cursor_detail,null);
				viewHolder=new CommentViewHolder(view);
				view.setTag(viewHolder);
			}else
			{
				view=convertView;
				viewHolder=(CommentViewHolder)view.getTag();
			}
			CommentBean commentBean = datas.get (position);
			// An empty pic sets the default icon directly, so a recycled row never keeps another
			// commenter's avatar.
			if(TextUtils.isEmpty(commentBean.pic))
			{
				viewHolder.imgHeadIcon.setImageResource(R.mipmap.default_head_icon);
			}else
			{
				Picasso.with(mContext).load(commentBean.pic).placeholder(R.mipmap.default_head_icon)
						.error(R.mipmap.default_head_icon).into(viewHolder.imgHeadIcon);
			}
			// A missing name shows "匿名".
			if(TextUtils.isEmpty(commentBean.customerName))
			{
				viewHolder.tvName.setText("匿名");
			}else
			{
				viewHolder.tvName.setText(commentBean.customerName);
			}
			viewHolder.tvComment.setText(commentBean.content);
			viewHolder.tvTime.setText(commentBean.createTime);
			return view;
		}
	}
	
	/**
	 * Caches the four child views of one comment row, looked up once in findView.
	 */
	private class CommentViewHolder
	{
		public CircleImageView imgHeadIcon;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvComment;
		private View view;
		public CommentViewHolder(View view)
		{
			this.view=view;
			findView();
		}
		private void findView()
		{
			imgHeadIcon=(CircleImageView) view.findViewById(R.id.img_head_icon);
			tvName=(TextView)view.findViewById(R.id.tv_name);
			tvTime=(TextView)view.findViewById(R.id.tv_time);
			tvComment=(TextView)view.findViewById(R.id.tv_comment);
		}
	}
	
	private void setCommentAdapter()
	{
		// Wraps the same shared list, so later clears and refills change the data this adapter
		// sees.
		MyAdapter myAdapter=new MyAdapter(commentBeanList);
		mListView.setAdapter(myAdapter);
		// Empty shows "暂无评论" with the arrow hidden; otherwise it shows "查看更多评论" with the arrow
		// visible.
		if(commentBeanList.size()==0)
		{
			mTvCommentMore.setText("暂无评论");
			mImgCommentMoreArrow.setVisibility(View.GONE);
		}else {
			mTvCommentMore.setText("查看更多评论");
			mImgCommentMoreArrow.setVisibility(View.VISIBLE);
		}
	}

	
	
}
