/*
 * Shows a bottom-anchored share panel with three grid options: email, WhatsApp and copying a link.
 * onCreate reads its texts and URLs from the launching Intent, filling defaults for missing ones,
 * and normalises htmlurl so it ends with a scope_id=8 parameter; each option sends only that
 * htmlurl. The email and WhatsApp options close the panel right after starting, while copying
 * keeps it open. finish is overridden so every close skips the exit animation.
 */
package com.jalridor.pos.sharepopwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.pos.custom.adapter.ShareGridAdapter;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.dine.dinebean.ShareEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity implements View.OnClickListener{
	private Context context;
	private TextView tv_share;
	private ShareGridAdapter gridAdapter;
	private GridView shareGridView;
	private List<ShareEntity> shareList=new ArrayList<ShareEntity>();
	private String WECHAT_SHARE = "wechat_share";
	private String WECHATMOMENTS_SHARE = "wechatmoments_share";
	private String WHATSAPP_SHARE = "whatsapp_share";
	private ShareEntity shareEntity;
   
	private DisplayImageOptions options; 
	private ImageLoaderConfiguration configuration; 
	private ImageLoader imageLoader;
			
	private String shareTittle;
	private String htmlTittle;
	private String htmlImageUrl;
	private String htmlContext;
	private String htmlurl;
	
	private String wx_url;
	
	private String str_email,str_copy_success,str_copy_link;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		context=this;
		// Must run before initView, because the grid entries take their email and copy-link names
		// from the strings loaded here.
		initString();
		//imageload初始化
		configuration = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheSize(20 * 1024 * 1024) // 20 Mb
		.build();

		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) //设置图片Bitmap解码类型
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

		// Initialises the library-wide ImageLoader with the 20 MB memory cache configured above.
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(configuration);

	    WindowManager.LayoutParams params = this.getWindow().getAttributes();  

        DisplayMetrics dm = new DisplayMetrics();  

        getWindowManager().getDefaultDisplay().getMetrics(dm);  

        params.width = dm.widthPixels;   
  
        params.y = dm.heightPixels;     //窗口显示在底部
  
        // The width and offset take effect only once they are written back to the window.
        this.getWindow().setAttributes(params); 


		Intent intent=getIntent();
    	// initView must run before the title is read, since it looks up tv_share, which the title
    	// is written into.
    	initView();
		
		shareTittle=intent.getStringExtra("shareTittle");
		// A missing or empty title leaves the layout's own text in place.
		if(shareTittle!=null&&!"".equals(shareTittle)){
			tv_share.setText(shareTittle);    //分享
		}

		//获取标题
		htmlTittle=intent.getStringExtra("htmlTittle");
		if(htmlTittle==null||"".equals(htmlTittle)){
			htmlTittle="分享";
		}
		
		//获取描述
		htmlContext=intent.getStringExtra("htmlContext");
		if(htmlContext==null||"".equals(htmlContext)){
			htmlContext="https://shop.example";
		}
		//获取图片url
		htmlImageUrl=intent.getStringExtra("htmlImageUrl");
		if(htmlImageUrl==null||"".equals(htmlImageUrl)){
			htmlImageUrl="https://cdn.shop.example/img/scopeid_8.png";
		}
		
		//获取连接url
		htmlurl=intent.getStringExtra("htmlurl");
		// Examples: "p" becomes "p?&scope_id=8"; "p?a=1" becomes "p?a=1&scope_id=8";
		// "p?a=1&scope_id=3&b=2" becomes "p?a=1&scope_id=8", dropping everything after the old
		// scope_id. A null or empty htmlurl is left unchanged.
		if(htmlurl!=null&&htmlurl.length()>0){
			//判断是否已带参数
			if(htmlurl.contains("?")){
				if(htmlurl.contains("&scope_id=")){
					htmlurl = htmlurl.substring(0, htmlurl.indexOf("&scope_id="))+"&scope_id=8";
				}else{
					htmlurl += "&scope_id=8";
				}
			}else{
				htmlurl += "?&scope_id=8";
			}
		}
		
		wx_url=intent.getStringExtra("wx_url");
		if(wx_url!=null){
			// Appends an empty share_fcode parameter; a null wx_url stays null.
			wx_url=wx_url+"&share_fcode="; 
		}
	}
	
	private void initString(){
		str_copy_success=context.getString(R.string.str_copy_success);   //复制成功
		str_copy_link=context.getString(R.string.copy_link);    //复制链接
		str_email=context.getString(R.string.str_email); 

	}
	
	private void initView(){
		
		addGridviewAndClickItem();
		tv_share = (TextView) findViewById(R.id.tv_share);

		cancle_share = (Button) findViewById(R.id.cancle_share);
		cancle_share.setOnClickListener(this);
	}
	
	
	private Button cancle_share;//取消分享按钮

	/**
	 * Builds the three entries in a fixed order; the click handler below picks the action by grid
	 * position, so reordering here changes which action each icon runs.
	 */
	private void addGridviewAndClickItem() {
		
		shareEntity=new ShareEntity();

		for(int i=0;i<3;i++){
			shareEntity=new ShareEntity();	
		    
			if(i==0){
				
			    shareEntity.shareIcon=R.drawable.share_email;   
			    shareEntity.shareName=str_email;   //邮件

			}
            if(i==1){
				
				shareEntity.shareIcon=R.drawable.whatsapp;    
			    shareEntity.shareName="WhatsApp";

			}
			if(i==2){
				shareEntity.shareIcon=R.drawable.copylink;   
			    shareEntity.shareName=str_copy_link;    //复制链接

			}
			if(shareEntity!=null){
				shareList.add(shareEntity);
			}
			
		
		}
		gridAdapter=new ShareGridAdapter(ShareActivity.this, shareList);
		shareGridView=(GridView) findViewById(R.id.shareGridView);
		
		shareGridView.setAdapter(gridAdapter);
		shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 2 leaves the panel open, so the copy toast shows over it.
				if(position==0){  
					goEmail("",htmlurl);  
					ShareActivity.this.finish();
				}else if(position==1){
					goWhatsapp("",htmlurl);
					ShareActivity.this.finish();
					
				}else if(position==2){
					copyText(htmlurl);     
				}
			}
		});
	}
	
	/** 
	 * 跳到发送邮件界面 
	 * @param email 输入邮件号码 
	 * @param body 发送内容 
	 */ 
	private void goEmail(String email, String body){ 
		try{       
			// The link becomes both href and text, for example "u" gives "<a href='u'>u</a>".
			String emailbody="<a href='"+body+"'>"+body+"</a>"; 
          Intent intent = new Intent(Intent.ACTION_SENDTO);    
         //设置邮件默认地址  
         intent.setData(Uri.parse("mailto:"+email));  
          //设置邮件默认标题  
          //设置要默认发送的内容  
         String title="pos";
			// The subject is the trimmed current store name when one is set, otherwise "pos".
			if(CommonFileds.currentStore != null && CommonFileds.currentStore.stores_name != null) {
				title = CommonFileds.currentStore.stores_name.trim();
			}
         intent.putExtra(Intent.EXTRA_SUBJECT, title);
         intent.putExtra(Intent.EXTRA_TEXT, emailbody);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         //调用系统的邮件系统  
         context.startActivity(intent);  
        } catch(Exception e) {  
        	// Any failure, including no app handling the mailto intent, is reported with a toast
        	// instead of crashing.
        	e.printStackTrace();
            Toast.makeText(this, "Email not installed",  
                    Toast.LENGTH_SHORT).show();  
        }
    }
	
	
	/**
	 * 复制
	 * @param string
	 */
	private void copyText(String string){
		// Copies the plain text into the system clipboard, replacing what it held, then confirms
		// with a long toast.
		ClipboardManager clipManager =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipManager.setText(string);
		Toast.makeText(context, str_copy_success, Toast.LENGTH_LONG).show();
	}    
	
	/**
	 * whatsapp分享
	 * @param send_to 接收号码
	 * @param send_content 分享内容
	 */
	private void goWhatsapp(String send_to, String send_content) {
        try {
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The phone number is left as passed (empty here) and the text is URL-encoded with
            // UTF-8, so spaces become "+". A null text makes encode throw, which the catch below
            // turns into a toast.
            String url = "https://api.whatsapp.com/send?phone=" + send_to + "&text=" + URLEncoder.encode(send_content, "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // If no installed app can handle the intent, nothing happens and no toast is shown;
            // the toast appears only when an exception is thrown.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent);
            
            }
        } catch (Exception e) {
        	e.printStackTrace();
            Toast.makeText(ShareActivity.this, "It seem like Whatsapp is not been installed", Toast.LENGTH_SHORT).show();
        }
	}


	public void onClick(View v) {
		// The cancel button only closes the panel.
		if(v.getId() == R.id.cancle_share){ 
			this.finish();
		}
	}
	
	
	@Override  
	public void finish()   
	{   
	    super.finish();   
	  
	    // Called after super.finish so the zero animations replace the default close transition;
	    // every close path, including the grid actions, goes through here.
	    overridePendingTransition(0, 0);   
	}  
}
