/*
 * Shows a voucher's serial number as a scannable image in a centred dialog. When codeType is 1 it
 * draws a QR code; any other value draws a barcode with the serial printed underneath. The
 * constructor only stores its inputs. onCreate inflates the layout and binds the three views
 * before setWindow sizes and renders the code, because setWindow writes into those views. show()
 * then forces the window to a fixed 300dp square.
 */
package com.jalridor.pos.manage.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.jalridor.pos.R;
import com.jalridor.pos.common.CommonFileds;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.custom.dialog.MyDialog;
import com.jalridor.pos.manage.bean.UserVoucher;
import com.jalridor.pos.print.BarcodeCreater;

/**
 * 显示券码的二维码或条形码
 */
public class CodeDialog extends MyDialog {

	private Context context;
	private UserVoucher voucher;
	private int codeType;
	private int barCodeWidth,barCodeHeight;
	private int qrSize;
	
	private String memberName;
	
	public CodeDialog(Context context,UserVoucher voucher,int codeType,String memberName) {
		super(context);
		this.context = context;
		this.memberName = memberName;
		this.voucher = voucher;
		this.codeType = codeType;// 1:二维码，其他:条形码
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_code);
		
		initView();
		
		setWindow();
	}
	
	private void initView(){
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		
		tv_code = (TextView) findViewById(R.id.tv_code);
		
	}
	
	private void setWindow(){
		
		// Bar width is one fifth of the cached screen width, so a 1280px screen gives 256px. Bar
		// height is twice 50dp.
		barCodeWidth = CommonFileds.screenWidth/5;
		barCodeHeight = CommonUtils.dp2px(context, 50)*2;
		Window dialogWin = this.getWindow();
		dialogWin.setGravity(Gravity.CENTER);
		
		// Integer maths runs left to right. On a pad with a 1280px width this gives 1280*9=11520,
		// /10=1152, /4=288px per side. On other devices the side is half the screen height.
		if(CommonFileds.isPad){
			qrSize = CommonFileds.screenWidth * 9/10 /4;
		}else{
			qrSize = CommonFileds.screenHeight / 2 ;
		}
		
		this.setCanceledOnTouchOutside(true);
		dialogWin.setBackgroundDrawableResource(R.drawable.bg_ffffff_1);
		//生成二维码或条形码
		try {
			// If code generation throws, a failure toast appears and the image view stays empty,
			// but the sizing and text updates below still run.
			Bitmap bitmap;
			if(codeType == 1){
				bitmap = CommonUtils.createCode(voucher.sn, BarcodeFormat.QR_CODE, qrSize, qrSize);
			}else{
				bitmap = BarcodeCreater.creatBarcode(context, voucher.sn, barCodeWidth, barCodeHeight, true, 1);
			}
			iv_code.setImageBitmap(bitmap);
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.str_fail), Toast.LENGTH_SHORT).show();
		}
		// The params object is changed in place without a setLayoutParams call, which relies on
		// this running from onCreate before the first layout pass.
		ViewGroup.LayoutParams params = iv_code.getLayoutParams();
		if(codeType == 1){
			params.width = qrSize;
			params.height = qrSize;
			tv_tip.setBackgroundResource(R.color.color_99CC00);
			tv_tip.setText(memberName + "  " + voucher.goods_name);
			// In QR mode the serial text is hidden. The barcode branch shows it with an "SN:"
			// prefix.
			tv_code.setVisibility(View.GONE);
		}else{
			params.width = barCodeWidth;
			params.height = barCodeHeight;
			tv_tip.setBackgroundResource(R.color.color_23C6C8);
			tv_tip.setText(memberName + "  " + voucher.goods_name);
			tv_code.setText("SN:"+voucher.sn);
			tv_code.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void show(){
		super.show();
		// This runs after super.show(), so onCreate has already finished. The window becomes 300dp
		// square whatever code size setWindow chose.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = CommonUtils.dip2px(context, 300);
		layoutParams.height = CommonUtils.dip2px(context, 300);
		
		getWindow().setAttributes(layoutParams);
	}
	
	private TextView tv_tip;//上面的文字
	private ImageView iv_code;//二维码
	private TextView tv_code;//条形码的code码
}
