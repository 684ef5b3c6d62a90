package com.ab.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.activity.AbActivity;

/**
 * 懒加载Fragment：视图已创建且对用户可见时才调用lazyLoad.
 */
public abstract class LazyFragment extends Fragment {

	protected Context mContext;

	/** 视图是否已创建. */
	private boolean isPrepared;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return doCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPrepared = true;
		if (getUserVisibleHint()) {
			lazyLoad();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isPrepared) {
			lazyLoad();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isPrepared = false;
	}

	protected abstract View doCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	/** 可见时加载数据. */
	protected abstract void lazyLoad();

	/** 进度框由所在的AbActivity显示. */
	public void showProgressDialog(String msg) {
		((AbActivity) getActivity()).showProgressDialog(msg);
	}

	public void closeProgressDialog() {
		((AbActivity) getActivity()).closeProgressDialog();
	}
}
