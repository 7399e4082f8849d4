/*
 * Base tab host that shows a list of items of type T as a ViewPager with a tab indicator.
 * Subclasses supply the data by overriding doLoadCategories and transformData, and the pages and
 * titles by overriding getFragment and getTabPageTitle; every base version does nothing or returns
 * null. onCreateView sets up the pager and indicator, then calls loadCategories. On success the
 * response is converted to an array that replaces the adapter's list, and the indicator is
 * refreshed.
 */
package com.quavedor.microlesson.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabHostFragment<T> extends Fragment {
	private View rootView;

	TabPageIndicator indicator;

	CategoryTabAdapter adapter;

	/**
	 * Built on the child fragment manager so the page fragments are nested in this fragment.
	 */
	class CategoryTabAdapter extends FragmentStatePagerAdapter {

		List<T> categoryList = new ArrayList<T>();

		public CategoryTabAdapter(FragmentManager fm) {
			super(fm);
		}

		private T getItemModel(int position) {
			return categoryList.get(position);
		}

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position, getItemModel(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabPageTitle(position, getItemModel(position));
		}

		/**
		 * A null or empty array is ignored, leaving the current tabs in place rather than clearing
		 * them.
		 */
		void update(T[] array) {
			if (array != null && array.length > 0) {
				categoryList.clear();
				categoryList.addAll(Arrays.asList(array));
				notifyDataSetChanged();
			}
		}
	}


	protected CharSequence getTabPageTitle(int position, T item) {
		return null;
	}

	protected Fragment getFragment(int position, T item) {
		return null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tab_host_layout, null);

		adapter = new CategoryTabAdapter(getChildFragmentManager());
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		loadCategories();

		return rootView;
	}
	/**
	 * Hook for subclasses to start the request; the base version never calls the callback, so no
	 * tabs appear.
	 */
	protected void doLoadCategories(HttpClient.HttpCallback httpCallback) {}

	private void loadCategories() {
		doLoadCategories(new HttpClient.HttpCallback() {
			@Override
			public void onFailure(CommonProtocol protocol) {

			}

			@Override
			public void onSuccess(CommonProtocol protocol) {
				T[] array = transformData(protocol);

				// Failures and empty results change nothing. The indicator is notified separately
				// because it builds its tabs from the adapter's page titles.
				if (array != null && array.length > 0) {
					adapter.update(array);
					indicator.notifyDataSetChanged();
				}
			}
		});
	}

	protected T[] transformData(CommonProtocol protocol) {
		return null;
	}
}
