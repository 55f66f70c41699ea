/*
 * Shows launchable installed apps in a grid and reloads them each time the screen resumes. A
 * worker thread reads Util.getAllApps. It keeps packages that have a launch intent and are not on
 * a fixed exclusion list, then filters them by a label prefix. It posts the result to the UI
 * thread, which hands the new list to AppIconAdapter. iconInfoAllList is shared across reloads and
 * is guarded by beginUpdateUI being synchronized, while each reload builds a new filtered list.
 */
package com.rennetro.pay.merchant;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AppManegeActivity extends Activity {
	
	private Activity mActivity;
	private ImageView backImageView;
	
	/**
	 * Serves only as the adapter's first, empty list; reloads build a local list of the same name
	 * that shadows this field.
	 */
	private List<AppsItemInfo> iconInfoList = new ArrayList<>();
	/**
	 * Every kept app, before the search filter. It is cleared and refilled on each reload.
	 */
	private List<AppsItemInfo> iconInfoAllList = new ArrayList<>();
	private PackageManager pManager;
	/**
	 * Stays "" in the code shown, so each reload keeps every kept app.
	 */
	private String appSearchKey = "";

	private AppIconAdapter appIconAdapter;
	
	//ui
	private GridView allAppGridviewPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored so the lambdas and the worker thread can reach the activity.
		mActivity = this;
		setContentView(R.layout.activity_appmanage);
		
		initView();
	}
	
	private void initView() {
		
		backImageView = findViewById(R.id.backImageView);
		
		allAppGridviewPage = findViewById(R.id.allAppGridviewPage);

		
		backImageView.setOnClickListener(v -> mActivity.finish());
		
		// The adapter starts on the empty iconInfoList; each background reload hands it a new list on
		// the UI thread.
		appIconAdapter = new AppIconAdapter(iconInfoList,mActivity);
		allAppGridviewPage.setAdapter(appIconAdapter);

	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume picks up apps installed or removed while away, such as after
		// the uninstall screen the adapter opens.
		updateMainUI(appSearchKey);
		super.onResume();
	}
	
	/**
	 * 初始化后台线程更新UI
	 */
	private void updateMainUI(final String appSearchKey) {
		// Package queries and icon loading run off the UI thread; each resume starts a new thread.
		new Thread(() -> beginUpdateUI(appSearchKey)).start();
	}

	/**
	 * 线程更新UI
	 */
	private synchronized void beginUpdateUI(String appSearchKey) {
		//更新所有应用的程序列表
		pManager = mActivity.getPackageManager();
		// Quick successive resumes can start threads that overlap. The synchronized method makes
		// them run one at a time, because each clears and refills iconInfoAllList.
		List<PackageInfo> packages = Util.getAllApps(mActivity);
		iconInfoAllList.clear();
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo pInfo = packages.get(i);
			AppsItemInfo appsItemInfo = new AppsItemInfo();
			// Icon and label are loaded for every package, including ones the filter below drops.
			appsItemInfo.setIcon(pManager.getApplicationIcon(pInfo.applicationInfo));
			appsItemInfo.setLabel(pManager.getApplicationLabel(pInfo.applicationInfo).toString());
			appsItemInfo.setPackageName(pInfo.applicationInfo.packageName);
			LogUtil.i(pInfo.applicationInfo.packageName,pManager.getApplicationLabel(pInfo.applicationInfo).toString());
			// A package is kept only if it is not on this exclusion list and has a launch intent.
			// Packages without a launcher entry never reach the grid.
			if (!(pInfo.applicationInfo.packageName.equals("com.tencent.mm") ||
					pInfo.applicationInfo.packageName.equals("com.sankuai.meituan.meituanwaimaibusiness") ||
					pInfo.applicationInfo.packageName.equals("com.dianping.dppos") ||
					pInfo.applicationInfo.packageName.equals("com.eg.android.AlipayGphone") ||
					pInfo.applicationInfo.packageName.equals("com.baidu.lbs.commercialism") ||
					pInfo.applicationInfo.packageName.equals("com.cmbc.pos.launch") ||
					pInfo.applicationInfo.packageName.equals("com.landicorp.inputmethod.pinyin") ||
					pInfo.applicationInfo.packageName.equals("com.tencent.android.qqdownloader") ||
					pInfo.applicationInfo.packageName.equals("com.sankuai.meituan.merchant") ||
					pInfo.applicationInfo.packageName.equals("com.puscene.client") ||
					pInfo.applicationInfo.packageName.equals("me.ele.napos") ||
					pInfo.applicationInfo.packageName.equals("com.landicorp.zacloud.appmarket") ||
					pInfo.applicationInfo.packageName.equals("com.landicorp.zacloud.settings") ||
					pInfo.applicationInfo.packageName.equals("com.cmbc.lsy") ||
					pInfo.applicationInfo.packageName.equals("com.landicorp.zacloud.zactms") ||
					pInfo.applicationInfo.packageName.equals("com.newland.pospp.mtms.client.n900") ||
					pInfo.applicationInfo.packageName.equals("com.google.zxing.client.android") ||
					pInfo.applicationInfo.packageName.equals("com.pax.appstore") ||
					pInfo.applicationInfo.packageName.equals("com.pax.ipp.appstore") ||
					pInfo.applicationInfo.packageName.equals("com.seuic.appstore") ||
					pInfo.applicationInfo.packageName.equals("com.rennetro.pay.launch") ||
					pInfo.applicationInfo.packageName.equals("com.rennetro.pay.merchant") ||
					pInfo.applicationInfo.packageName.equals("com.rennetro.pos.device") ||
					pInfo.applicationInfo.packageName.equals("cn.ruipay.national.bankcard") ||
					pInfo.applicationInfo.packageName.equals("smartpos.mars.appstore") ||
					pInfo.applicationInfo.packageName.equals("cn.hulu.national.and.bankcard")
			) && mActivity.getPackageManager().getLaunchIntentForPackage(pInfo.applicationInfo.packageName) != null) {
				iconInfoAllList.add(appsItemInfo);
			}
		}

		//按搜索关键字过滤应用列表
		// A new list, so the grid keeps reading the old one until the UI thread swaps this one in.
		List<AppsItemInfo> iconInfoList = new ArrayList<>();
		for (int i = 0; i < iconInfoAllList.size(); i++) {
			// An empty or null key keeps every app. Otherwise the match is a case-sensitive label
			// prefix: key "Ca" keeps "Camera" but not "camera".
			if (TextUtils.isEmpty(appSearchKey)) {
				iconInfoList.add(iconInfoAllList.get(i));
			} else if (iconInfoAllList.get(i).getLabel().startsWith(appSearchKey)) {
				iconInfoList.add(iconInfoAllList.get(i));
			}
		}
		// The list is swapped and the change announced on the UI thread, the thread on which the
		// grid reads the adapter.
		mActivity.runOnUiThread(() -> {
            appIconAdapter.setList(iconInfoList);
            appIconAdapter.notifyDataSetChanged();
        });
	}
}
