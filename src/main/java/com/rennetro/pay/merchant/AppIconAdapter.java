/*
 * Feeds a grid of installed apps, showing each entry's icon and label and wiring taps on the row's
 * background layout. A tap launches the app at once if its package is in Util's disclaimer list or
 * StateStorage holds a true flag for it. Otherwise a service statement dialog appears first, and
 * confirming it stores the checkbox state and then launches the app. A long press asks for
 * confirmation, opens the system uninstall screen and clears the stored flag. The activity
 * replaces the list through setList and then calls notifyDataSetChanged.
 */
package com.rennetro.pay.merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AppIconAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AppsItemInfo> list;
	/**
	 * Kept as an Activity because every launch and dialog here is started from it.
	 */
	private Activity mContext;

	public AppIconAdapter(List<AppsItemInfo> mainIconInfoList,
                          Activity mContext) {
		this.mContext = mContext;
		this.list = mainIconInfoList;
		// The inflater is built from the activity, so inflated rows use its theme.
		inflater = LayoutInflater.from(this.mContext);
	}
	
	/**
	 * Only swaps the reference and does not notify; AppManegeActivity calls notifyDataSetChanged
	 * right after, on the UI thread.
	 */
	public void setList(List<AppsItemInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AppsItemInfo getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids match items only until the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppsItemInfo appsItemInfo = getItem(position);
		ViewHolder holder;
		// New rows are inflated and their child views cached in a ViewHolder stored as the tag;
		// recycled rows read the tag back, so findViewById runs once per row view, not once per
		// bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.apps_item, null);
			holder.icon = convertView.findViewById(R.id.apps_image);
			holder.label = convertView.findViewById(R.id.apps_textview);
			holder.apps_backgrundLLT = convertView.findViewById(R.id.apps_backgrundLLT);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.icon.setImageDrawable(appsItemInfo.getIcon());
		holder.label.setText(appsItemInfo.getLabel().toString());
		// Listeners are set again on every bind because a recycled row would otherwise keep the
		// listener, and the captured item, of the position it showed before.
		holder.apps_backgrundLLT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Packages in the disclaimer list skip both the stored flag check and the dialog.
				if (Util.getAPPDisclaimerList().containsKey(appsItemInfo.getPackageName())) {
					// 跳转到目标APP
					Intent mainIntent = mContext.getPackageManager().getLaunchIntentForPackage(appsItemInfo.getPackageName());
					mContext.startActivity(mainIntent);
					return;
				}
				// A true flag means the checkbox was ticked on an earlier confirmation, so the
				// statement is not shown again.
				if (StateStorage.isStateStorage(mContext, appsItemInfo.getPackageName())) {
					// 跳转到目标APP
					Intent mainIntent = mContext.getPackageManager().getLaunchIntentForPackage(appsItemInfo.getPackageName());
					mContext.startActivity(mainIntent);
				} else {
					showServiceStatementDialog(mContext, "该应用程序由第三方提供并由使用者自行安装及使用，示例商户不对该应用提供任何形式的服务支持和承诺。", appsItemInfo.getPackageName());
				}
			}
		});
	
		holder.apps_backgrundLLT.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(appsItemInfo, mContext);
				// Returning true consumes the long press, so no click follows when the finger lifts.
				return true;
			}
		});
		
		return convertView;
	}

	/**
	 * The builder uses mContext while removeApp uses the context argument; getView passes
	 * mContext, so both are the same activity.
	 */
	private void showDeleteDialog(final AppsItemInfo appsItemInfo, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确定要卸载应用吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
						removeApp(appsItemInfo, context);
					}
				});

		// The cancel handler is empty because AlertDialog closes itself after any button click.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	// 卸载APP
	private void removeApp(AppsItemInfo appsItemInfo, Context context) {
		// For example, a package named com.example.app gives the URI package:com.example.app, the
		// form ACTION_DELETE expects.
		Uri packageUri = Uri.parse("package:" + appsItemInfo.getPackageName());
		context.startActivity(new Intent(Intent.ACTION_DELETE, packageUri));
		// The flag is reset as soon as the uninstall screen opens, whether or not the user goes
		// through with it. A kept app therefore shows the statement dialog again on its next tap.
		StateStorage.setStateStorage(context, appsItemInfo.getPackageName(), false);
	}

	private void showServiceStatementDialog(final Context context, final String message, final String packageName) {
		//弹出服务声明对话框，确认后记录勾选状态并打开应用
		Dialog dialog = Util.getSureAndSelectDialog(context, "服务声明", message);
		CheckBox isShowSureDialogCheckbox = dialog.findViewById(R.id.selectCheckBoxBtn);
		
		Button sureBtn = dialog.findViewById(R.id.sureBtn);
		// A ticked box stores true, so later taps launch directly. An unticked box stores false,
		// so the dialog comes back next time. Either way the app is launched before the dialog
		// closes.
		sureBtn.setOnClickListener(v -> {
			if (isShowSureDialogCheckbox.isChecked()) {
				StateStorage.setStateStorage(context, packageName, true);
			} else {
				StateStorage.setStateStorage(context, packageName, false);
			}
			
			Intent mainIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
			mContext.startActivity(mainIntent);
			
			dialog.dismiss();
		});
		
		dialog.show();
	}

	/**
	 * Caches one row's child views so rebinding a recycled row needs no lookups.
	 */
	private class ViewHolder {
		private ImageView icon;
		private TextView label;
		private LinearLayout apps_backgrundLLT;
	}
}
