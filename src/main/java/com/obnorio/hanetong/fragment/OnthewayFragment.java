package com.obnorio.hanetong.fragment;

import android.text.TextUtils;

import com.obnorio.hanetong.bean.MyPackage;

/**
 * Lists the packages on the way: those not picked up that are not yet in a locker, so have no
 * pick-up code.
 */
public class OnthewayFragment extends WaitTakeFragment {

	@Override
	boolean keep(MyPackage myPackage) {
		// 尚未存入柜子的包裹没有取件密码
		return TextUtils.isEmpty(myPackage.getCargoPassword());
	}
}
