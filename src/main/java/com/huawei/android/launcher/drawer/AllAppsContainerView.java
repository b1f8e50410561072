/*
 * Hosts the app drawer: a search bar, an alphabetical letter index and either one app grid or, in
 * tab mode, a pager holding a main grid and a work-profile grid, each driven by an AdapterHolder
 * in mAhs. The constructor builds the adapters and list models for the chosen mode.
 * onFinishInflate wires them to the inflated views and binds the letter index, and onMeasure
 * pushes the column count into every grid, adapter and list. Paddings flow through
 * onUpdateBackgroundAndPaddings, which derives side, margin and cell-width values in
 * PaddingParameter before applying them to the container, content, tabs, grid and search bar.
 * Search results narrow the main list with a filter and hide the header until cleared, while long
 * clicks start a workspace drag with this view as the drag source.
 */
package com.huawei.android.launcher.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Insettable;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.alphaindex.AlphaIndexViewGroup;
import com.huawei.android.launcher.alphaindex.QuickAlphaIndexController;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exception.LauncherViewException;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AllAppsContainerView extends BaseContainerView implements
		DragSource, LauncherTransitionable, View.OnTouchListener, View.OnLongClickListener, AllAppsSearchBarController.Callbacks, Insettable {
	static final String TAG = "AllAppsContainerView";
	private AlphaIndexViewGroup mLetterListView;
	private LinearLayout mSuggestAppsList; //drawer suggest item container
	private int mSuggestHeight;
	//drawer tabposition
	private InterceptingViewPager mViewPager;
	private LinearLayout mContentsSub; //drawer content sub root view
	private LinearLayout mLinerTitle; //drawer title
	private SlidingTabStrip mWorkTabs; //drawer workTabs title

	DrawerLauncher mLauncher;
	AlphabeticalAppsList mApps;
	private AllAppsGridAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.ItemDecoration mItemDecoration;
	FrameLayout mContent;
	//Grid/Scroller
	AllAppsRecyclerView mAppsRecyclerView;
	//current mode grid is drawer or work
	AllAppsRecyclerView mWorkAppsRecyclerView;

	private QuickAlphaIndexController mQuickIndexController;

	/**
	 * Starts at 0, so the first onMeasure with a nonzero column count always propagates the count
	 * to the grids, adapters and lists.
	 */
	private int mNumAppsPerRow;
	//for alphaindexscroller width
	private int mAlphaIndexWidth;
	//search width
	private int mSearchViewMargin;
	//search staus
	private SearchView mSearchBarView;
	AllAppsSearchBarController mSearchBarController;
	private SpannableStringBuilder mSearchQueryBuilder = null;
	/**
	 * Overwritten by onTouch on each down and move event with view-local coordinates; the same
	 * Point object is reused rather than replaced.
	 */
	private final Point mIconLastTouchPos = new Point();

	// section etc.
	private int mSectionNamesMargin;

	private int mTitleHeight;
	private int mWorkTabHeight;
	private int mMarginTop; //space between tabStip and All Apps Head Title
	private int mTitleMarginTop;
	private int mTitleMarginBottom;

	/**
	 * Letter-index visibility most recently applied to the paddings; onSearchResult and
	 * clearSearchResult compare it with mIsCurrentLetterViewShow so paddings are recomputed only
	 * when visibility actually flips.
	 */
	private boolean mIsLastLetterViewShow = true;

	//FloatingHeaderHandler
	private FloatingHeaderHandler mFloatingHeaderHandler;

	private boolean mIsCurrentLetterViewShow = true;
	//record current showing rv index
	private int mCurrentRvIndex;
	//2 adapter
	private final AdapterHolder[] mAhs = new AdapterHolder[2];
	//is showing tab pager
	private boolean mIsUsingTabs = false;

	public AllAppsContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * In tab mode only the two AdapterHolders are built, main first and work second as chosen by
	 * the third argument, and mApps, mAdapter, mLayoutManager and mItemDecoration stay null. In
	 * single-list mode the reverse holds and both mAhs slots stay null. The context must be a
	 * DrawerLauncher or the cast fails.
	 */
	public AllAppsContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		mIsUsingTabs = DrawerUtils.getIsUsingTabs();
		mLauncher = (DrawerLauncher) context;
		//section text width
		mSectionNamesMargin = res.getDimensionPixelSize(R.dimen.all_apps_grid_view_start_margin);
		if (mIsUsingTabs) {
			mAhs[0] = new AdapterHolder(mLauncher, this,
					false, mIsUsingTabs);
			mAhs[1] = new AdapterHolder(mLauncher, this,
					true, mIsUsingTabs);
		} else {
			mApps = new AlphabeticalAppsList(context, mIsUsingTabs, false);
			mAdapter = new AllAppsGridAdapter(mLauncher, mApps, this, mLauncher, this, mIsUsingTabs);
			mApps.setAdapter(mAdapter);
			mLayoutManager = mAdapter.getLayoutManager();
			mItemDecoration = mAdapter.getItemDecoration();
		}
		mAlphaIndexWidth = res.getDimensionPixelSize(R.dimen.container_fastscroll_thumb_max_width);
		mSearchViewMargin = res.getDimensionPixelSize(
				R.dimen.drawer_search_view_margin);
		mSearchQueryBuilder = new SpannableStringBuilder();
		// Puts the cursor at 0 so TextKeyListener in dispatchKeyEvent has a selection at which to
		// insert typed characters.
		Selection.setSelection(mSearchQueryBuilder, 0);
		mTitleHeight = (int) context.getResources().getDimension(R.dimen.all_app_search_bar_height);
		mWorkTabHeight = (int) context.getResources().getDimension(
				R.dimen.all_apps_header_tab_height);
		mMarginTop = (int) context.getResources().getDimension(R.dimen.all_apps_tab_margin_top);
		mTitleMarginTop = (int) getContext().getResources().getDimension(R.dimen.search_title_top);
		mTitleMarginBottom = (int) getContext().getResources().getDimension(
				R.dimen.search_title_bottom);
		// Fills mSuggestHeight, which setupHeader later adds into the tab header height.
		getSuggestHeight(res);
	}

	/**
	 * for rebind data.
	 */
	public void rebindAdapters(boolean showWorkApps, boolean force) {
		// Skips the rebuild when the mode is unchanged; onFinishInflate passes force=true because
		// there the requested mode always equals the current one.
		if (showWorkApps == mIsUsingTabs && !force) {
			return;
		}

		// Swaps in a freshly inflated pager first, so the setup calls below bind each holder to a
		// page of that new pager.
		replaceRvContainer();
		mIsUsingTabs = showWorkApps;
		if (mIsUsingTabs) {
			// A holder is bound only when the pager child is an AllAppsRecyclerView; child 0 goes
			// to the main holder and child 1 to the work holder, matching the order of mAhs.
			View viewPagerId = mViewPager.getChildAt(0);
			if (viewPagerId instanceof AllAppsRecyclerView) {
				AllAppsRecyclerView appsRecyclerView = (AllAppsRecyclerView) viewPagerId;
				mAhs[0].setup(appsRecyclerView);
			}
			View workId = mViewPager.getChildAt(1);
			if (workId instanceof AllAppsRecyclerView) {
				AllAppsRecyclerView appsRecyclerView = (AllAppsRecyclerView) workId;
				mAhs[1].setup(appsRecyclerView);
			}
			// Tabs and header come after the holders are set up because setupHeader reads each
			// holder's mRecyclerView assigned just above.
			setupWorkProfileTabs();
			setupHeader();
			mCurrentRvIndex = 0;
		}
	}

	/**
	 * update for title.
	 */
	public void updateTitle(String title) {
		// In tab mode mAdapter is null, so titles are forwarded only in single-list mode.
		if (mAdapter == null) {
			return;
		}
		mAdapter.updateTitle(title);
	}

	private void replaceRvContainer() {
		AdapterHolder[] adapterHolders = this.mAhs;
		int length = adapterHolders.length;

		for (int i = 0; i < length; ++i) {
			AdapterHolder ah = adapterHolders[i];
			// Detaching each layout manager lets it be attached to another RecyclerView later;
			// RecyclerView rejects a layout manager that is still attached elsewhere.
			if (ah.mRecyclerView != null) {
				ah.mRecyclerView.setLayoutManager((RecyclerView.LayoutManager) null);
			}
		}

		// Removes whatever getRecyclerViewContainer returns: the previous pager if one exists,
		// otherwise the single list found by id.
		removeView(getRecyclerViewContainer());
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without attaching so it can be inserted into mContent at index 0, beneath the
		// content's other children in drawing order.
		View rv = inflater.inflate(R.layout.all_apps_tabs, this, false);
		mContent.addView(rv, 0);

		// mViewPager changes only when the inflated root is an InterceptingViewPager; otherwise it
		// keeps its previous value.
		if (rv instanceof InterceptingViewPager) {
			mViewPager = (InterceptingViewPager) rv;
			mViewPager.setAllAppsContainerView(this);
		}
	}

	/**
	 * Height is twice the sum of the icon top/bottom padding and the drawable padding, plus the
	 * icon size and the title text size: padding 8 and drawable padding 4 give 24, then a 120 icon
	 * and 36 text give 180.
	 */
	private void getSuggestHeight(Resources res) {
		int margin = (int) res.getDimension(R.dimen.all_apps_icon_top_bottom_padding);
		int drawable_padding = (int) res.getDimension(R.dimen.all_apps_icon_drawable_padding);
		int suggest_icon_text_padding = 2 * (margin + drawable_padding);
		int icon_width = (int) CellNumCalculator.getInstance(getContext()).getIconSize(true);
		int suggest_text_size = Settings.getIconTitleSize(true);
		mSuggestHeight = suggest_icon_text_padding + icon_width + suggest_text_size;
	}

	/**
	 * Gives every holder a top padding equal to the full header height (suggestions, title, tab
	 * strip and the title's top and bottom margins) so the first row starts below the header. The
	 * header handler is instead given suggestions, title, tab margin and title top margin as its
	 * height, plus the tab margin on its own.
	 */
	private void setupHeader() {
		final int quantity = this.mSuggestHeight + this.mTitleHeight + this.mWorkTabHeight + this
				.mTitleMarginTop + this.mTitleMarginBottom;
		AllAppsRecyclerView mainRecyclerView = mAhs[0].mRecyclerView;
		AllAppsRecyclerView workRecyclerView =
				mAhs[1] == null ? null : mAhs[1].mRecyclerView;
		this.mFloatingHeaderHandler = new FloatingHeaderHandler(this.mContentsSub,
				mainRecyclerView, workRecyclerView, this.mSuggestHeight + this.mTitleHeight +
				this.mMarginTop + this.mTitleMarginTop, this.mMarginTop);
		AdapterHolder[] adapterHolders = this.mAhs;
		int length = adapterHolders.length;

		for (int i = 0; i < length; ++i) {
			AdapterHolder ah = adapterHolders[i];
			// Assigned before applyPadding so the holder pads with the new height.
			ah.mPaddingTopForTabs = quantity;
			ah.applyPadding();
		}
	}

	private void setupWorkProfileTabs() {
		this.mWorkTabs = findViewById(R.id.tabs);
		this.mWorkTabs.setViewPage(this.mViewPager);
		TabsPagerAdapter tabsAdapter = new TabsPagerAdapter(this.mLauncher);
		tabsAdapter.setAdapterHolders(this.mAhs);
		this.mViewPager.setAdapter(tabsAdapter);
		// On each page selection the listener updates the tab colours, tells the header which list
		// is active, scrolls both lists to the top, rebinds the letter index to the chosen list
		// and recomputes whether that list may scroll vertically.
		this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				mWorkTabs.updateIndicatorPosition(position, positionOffset);
			}

			public void onPageSelected(int position) {
				mWorkTabs.updateTabTextColor(position);
				mFloatingHeaderHandler.setMainActive(position == 0);
				resetAllAppState();
				bindLetterView(mIsUsingTabs, position);
				setWorkTabsCanScrollVertically(position);
			}
		});
		//main tab click.
		findViewById(R.id.tab_personal).setOnClickListener((v) -> {
			mViewPager.setCurrentItem(0);
			bindLetterView(mIsUsingTabs, 0);
		});
		//work tab click.
		findViewById(R.id.tab_work).setOnClickListener((v) -> {
			mViewPager.setCurrentItem(1);
			bindLetterView(mIsUsingTabs, 1);
		});
	}

	/**
	 * The main page always scrolls. The work page scrolls only when its rows are taller than its
	 * visible area, as computed by the two methods below, and the flag stays true while the work
	 * list is not yet assigned.
	 */
	public void setWorkTabsCanScrollVertically(int currentItem) {
		AdapterHolder ah = currentItem == 0 ?
				this.mAhs[0] : this.mAhs[1];
		boolean needScroll = true;
		if (this.mWorkAppsRecyclerView != null && currentItem == 1) {
			needScroll = this.getWorkRvNeedShowHeight() > this.getWorkRvShowHeight();
		}
		ah.mAdapter.getLayoutManager().setCanScroll(needScroll);
	}

	/**
	 * Rows are the work app count divided by apps per row, rounded up: 9 apps at 4 per row give
	 * ceil(2.25) = 3 rows, so the result is 3 times the icon height plus the tab strip height and
	 * the bottom padding. Relies on onMeasure having set mNumAppsPerRow.
	 */
	public int getWorkRvNeedShowHeight() {
		int WorkAppsSize = this.mAhs[1].mAdapter.getWorkAppSize();
		int paddingBottom = (int) this.mLauncher.getResources().getDimension(
				R.dimen.all_apps_work_padding_botton);
		int iconHeight = this.mAhs[1].mAdapter.getAppIconHeight();
		int rows = (int) Math.ceil((float) WorkAppsSize / (float) this.mNumAppsPerRow);
		int tabMarginHeight = (int) this.mLauncher.getResources().getDimension(
				R.dimen.all_apps_switch_height);
		return rows * iconHeight + tabMarginHeight + paddingBottom;
	}

	/**
	 * Visible height is the work list's own height minus the header padding above its first row.
	 */
	public int getWorkRvShowHeight() {
		return this.mWorkAppsRecyclerView.getHeight() - this.mAhs[1]
				.mPaddingTopForTabs;
	}

	public View getRecyclerViewContainer() {
		return this.mViewPager == null ? this.findViewById(R.id.apps_list_view) : this.mViewPager;
	}

	/**
	 * Null input is ignored. In tab mode the main holder receives the complete list, work apps
	 * included, while the work holder gets only the items whose user is a work user.
	 */
	public void setApps(List<ShortcutInfo> apps) {
		if (apps == null) {
			return;
		}
		//two list , main and work
		if (mIsUsingTabs) {
			List<ShortcutInfo> workApps = new ArrayList<>(1024);
			Iterator<ShortcutInfo> iterator = apps.iterator();

			while (iterator.hasNext()) {
				ItemInfo app = (ItemInfo) iterator.next();
				//work user
				if (DrawerUtils.isWorkUser(app.getUser())) {
					workApps.add((ShortcutInfo) app);
				}
			}

			this.mAhs[0].mAppsList.setApps(apps);
			this.mAhs[1].mAppsList.setApps(workApps);
		} else {
			this.mApps.setApps(apps);
		}
	}

	/**
	 * set search bar controller for initialize.
	 */
	public void setSearchBarController(AllAppsSearchBarController searchBarController) {
		// A second call throws. The controller is initialized against the main holder's list in
		// tab mode or the single list otherwise, and the container then refreshes its background
		// and paddings.
		if (this.mSearchBarController != null) {
			throw new LauncherViewException(
					"Expected search bar controller to only be set once");
		} else {
			this.mSearchBarController = searchBarController;
			this.mSearchBarController.initialize(
					mIsUsingTabs ? this.mAhs[0].mAppsList : this.mApps, this);
			this.setHasSearchBar();
			this.updateBackgroundAndPaddings();
		}
	}

	/**
	 * Passes the current mAppsRecyclerView, which is assigned only in onFinishInflate.
	 */
	public AllAppsSearchBarController newDefaultAppSearchController() {
		return new DefaultAppSearchController(this.getContext(), this, this.mAppsRecyclerView);
	}

	private void initLetterListViewLayout() {
		this.mLetterListView = findViewById(R.id.apps_letter_view);
		ViewGroup.LayoutParams layoutParams = this.mLetterListView.getLayoutParams();
		// The right margin is widened by the side width only when that width is positive and the
		// params carry margins; otherwise the inflated layout is kept.
		int roConfSideWidth = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
		//reset listview params
		if (roConfSideWidth > 0 && layoutParams instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) layoutParams).rightMargin += LayoutConfigFactory
					.getMaterial().getRoConfSideWidth();
			this.mLetterListView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * on finish inflate rewrite.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//set rtl ?
		boolean isRtl = RtlUtil.isRtl(this.getResources());
		// mAdapter rtl layout
		if (mIsUsingTabs) {
			this.mAhs[0].mAdapter.setRtl(isRtl);
			this.mAhs[1].mAdapter.setRtl(isRtl);
		} else {
			this.mAdapter.setRtl(isRtl);
		}

		this.mContent = (FrameLayout) findViewById(R.id.content);
		try {
			//new dark search theme
			int textId;
			//inflate search bar view
			Context wrapperContext =
					new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault);
			final LayoutInflater themeWrapperSearchInflater =
					wrapperContext.getSystemService(LayoutInflater.class);
			this.mSearchBarView = (SearchView) themeWrapperSearchInflater.inflate(
					R.layout.drawer_search_view, this, false);
			// Looks up the framework search text field by name so its maximum text size can be
			// capped.
			textId = getResources().getIdentifier("android:id/search_src_text", null, null);
			TextView inputTextView1 = mSearchBarView.findViewById(textId);
			CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(inputTextView1);
		} catch (Exception ex) {
			Logger.info(TAG, "onFinishInflate , inflate dark theme of mSearchBarView fail.");
		}
		if (this.mSearchBarView != null) {
			// Inserted at index 0 so it draws beneath the container's later children.
			this.addView(this.mSearchBarView, 0);
			this.mSearchBarView.setSubmitButtonEnabled(false);
		}
		// The letter view is prepared before bindLetterView uses it at the end of this method.
		this.initLetterListViewLayout();
		//is use tabs of work mode
		if (mIsUsingTabs) {
			TextView text = (TextView) findViewById(R.id.title);
			this.mLinerTitle = (LinearLayout) text.getParent();
			ViewUtils.setTextViewTypeface(null, text);
			text.setText(this.mLauncher.getResources().getString(
					R.string.drawer_suggestion_app_title));
			CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(text);
			this.mContentsSub = this.findViewById(R.id.apps_content_sub);
			this.mSuggestAppsList = this.findViewById(R.id.app_apps_suggests_list);
			this.mAhs[0].mAdapter.setSuggestAppsList(this.mSuggestAppsList);
			// Forced rebind creates the pager and binds both holders; the two list fields are read
			// from the holders only afterwards.
			this.rebindAdapters(this.mIsUsingTabs, true);
			this.mAppsRecyclerView = this.mAhs[0].mRecyclerView;
			this.mWorkAppsRecyclerView = this.mAhs[1].mRecyclerView;
		} else {
			this.mAppsRecyclerView = findViewById(R.id.apps_list_view);
			//Grid adapter and list
			this.mAppsRecyclerView.setApps(this.mApps, mIsUsingTabs);
			this.mAppsRecyclerView.setLayoutManager(this.mLayoutManager);
			this.mAppsRecyclerView.setAdapter(this.mAdapter);
			this.mAdapter.notifyDataSetChanged();

			// With a fixed size, adapter content changes do not relayout the list itself; the null
			// item animator below turns off add, remove and change animations.
			this.mAppsRecyclerView.setHasFixedSize(true); //if improve scroll performance
			this.mAppsRecyclerView.setItemAnimator((RecyclerView.ItemAnimator) null);
		}

		// At startup the letter index is always bound to the first list, in either mode.
		this.bindLetterView(this.mIsUsingTabs, 0);
		this.updateBackgroundAndPaddings();
	}

	/**
	 * The main argument is the tab-mode flag: index 0 uses the main holder's adapter in tab mode
	 * or the single adapter otherwise, and any other index uses the work holder. Each call builds
	 * a new QuickAlphaIndexController for the chosen list and records the index returned by
	 * getCurrentRvIndex.
	 */
	private void bindLetterView(boolean main, int current) {
		AllAppsGridAdapter adapter;
		mCurrentRvIndex = current;
		mLetterListView.setVisibility(VISIBLE);
		AllAppsRecyclerView tmpRv;
		if (current == 0) {
			adapter = main ? mAhs[0].mAdapter : mAdapter;
			tmpRv = mAppsRecyclerView;
		} else {
			adapter = mAhs[1].mAdapter;
			tmpRv = mWorkAppsRecyclerView;
		}
		adapter.setLetterView(this.mLetterListView);
		mQuickIndexController =
				new QuickAlphaIndexController(tmpRv, tmpRv, this.mLetterListView);
		mQuickIndexController.setOnListen();
		//set alpha Index around decoration
		if (mItemDecoration != null) {
			tmpRv.addItemDecoration(mItemDecoration);
		}
	}

	/**
	 * on measure row column.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Record the number of apps per row
		int drawerHotseatAppCount = DeviceResource.getDrawerHotseatAppCount(getContext());
		// Column count is pushed only when it changes. Without a section margin sections are fully
		// merged; otherwise the simple merge gets half the column count rounded up, so 5 columns
		// give 3.
		if (this.mNumAppsPerRow != drawerHotseatAppCount) {
			this.mNumAppsPerRow = drawerHotseatAppCount;
			AlphabeticalAppsList.MergeAlgorithm mergeAlgorithm;
			if (this.mSectionNamesMargin == 0) {
				mergeAlgorithm = new FullMergeAlgorithm();
			} else {
				mergeAlgorithm = new SimpleSectionMergeAlgorithm((int) Math.ceil((float)
						drawerHotseatAppCount / 2), 3, 2);
			}

			if (this.mIsUsingTabs) {
				this.mAppsRecyclerView.setNumAppsPerRow(this.mNumAppsPerRow);
				this.mWorkAppsRecyclerView.setNumAppsPerRow(this.mNumAppsPerRow);
				this.mAhs[0].mAdapter.setNumAppsPerRow(this.mNumAppsPerRow);
				this.mAhs[1].mAdapter.setNumAppsPerRow(this.mNumAppsPerRow);
				this.mAhs[0].mAppsList.setNumAppsPerRow(this.mNumAppsPerRow, mergeAlgorithm);
				this.mAhs[1].mAppsList.setNumAppsPerRow(this.mNumAppsPerRow, mergeAlgorithm);
			} else {
				this.mAppsRecyclerView.setNumAppsPerRow(this.mNumAppsPerRow);
				this.mAdapter.setNumAppsPerRow(this.mNumAppsPerRow);
				this.mApps.setNumAppsPerRow(this.mNumAppsPerRow, mergeAlgorithm);
			}
		}

		// The superclass measures after the new column count is in place, so children measure
		// against it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * update padding override.
	 */
	@Override
	protected void onUpdateBackgroundAndPaddings(Rect insets, boolean isLetterViewShow) {
		// Values are derived once into PaddingParameter, then applied in this order; the content
		// padding must be set before the grid's because updateAppsRecyclerViewPadding reads
		// mContent's paddings in single-list mode.
		updateAdapterBackgroundPadding();
		PaddingParameter params = new PaddingParameter(insets, isLetterViewShow);
		params.update();
		updateSelfPadding(params);
		updateContentViewPadding(params);
		updateTabsPadding(params);
		updateAppsRecyclerViewPadding(params);
		updateSearchBarViewMargin(params);
	}

	private void updateAdapterBackgroundPadding() {
		AllAppsGridAdapter adapter =
				mIsUsingTabs ? mAhs[0].mAdapter : mAdapter;
		if (adapter != null) {
			adapter.updateBackgroundPadding(new Rect());
		}
	}

	private void updateSelfPadding(PaddingParameter params) {
		// Right padding is nonzero only on a vertical dock with a visible navigation bar, bottom
		// padding only on a horizontal dock with one.
		setPadding(0, 0, params.allAppsContainerViewRightPadding, params.allAppsContainerViewBottomPadding);
	}

	private void updateTabsPadding(PaddingParameter params) {
		if (!mIsUsingTabs) {
			return;
		}
		mWorkAppsRecyclerView.setPadding(params.leftPadding, mAhs[1]
				.mPaddingTopForTabs, params.rightPadding, 0);
		mLinerTitle.setPadding(params.leftPadding, 0, params.rightPadding, 0);
		mSuggestAppsList.setPadding(params.leftPadding, 0, params.rightPadding, 0);
		if (params.isLetterViewShow) {
			// Suggestion cell width example: a 1080 screen with grid paddings 40 and 40 and
			// content sides 0 over 5 columns gives 1000 / 5 = 200; integer division drops any
			// remainder.
			int cellWidth = (params.screenSize.x - params.leftPadding - params.rightPadding -
					params.left - params.right) /
					DeviceResource.getDrawerHotseatAppCount(getContext());
			mAhs[0].mAdapter.setSuggestAppWidth(cellWidth);
		}
	}

	private void updateContentViewPadding(PaddingParameter params) {
		if (Utilities.isVerticalDock(getContext())) {
			mContent.setPadding(params.left, 0, params.right, 0);
		} else {
			// Insets are null when called from the search callbacks, giving 0 top and bottom; on a
			// vertical dock top and bottom are 0 regardless.
			int topPadding = params.offsets != null ? params.offsets.top : 0;
			int bottomPadding = params.offsets != null ? params.offsets.bottom : 0;
			mContent.setPadding(params.left, topPadding, params.right, bottomPadding);
		}
	}

	private void updateAppsRecyclerViewPadding(PaddingParameter params) {
		mAppsRecyclerView.updateBackgroundPadding(new Rect());
		mAppsRecyclerView.setContentPaddingLeft(params.left);
		mAppsRecyclerView.setPadding(params.leftPadding, getAppsRecyclerViewPaddingTop(),
				params.rightPadding, 0);
		// In single mode this is the sum of mContent's left and right padding. In tab
		// mode it is 0.
		int rvPadding = mIsUsingTabs ? 0 :
				mContent.getPaddingLeft() + mContent.getPaddingRight();
		int indexWidth = params.isShouldAddIndexWidth ? mAlphaIndexWidth : 0;
		// Example: 1080 minus content padding 0, grid paddings 40 and 40 and no index width, over
		// 5 columns, gives 200. The index width is subtracted only on a vertical dock.
		int cellWidth = (params.screenSize.x - rvPadding - mAppsRecyclerView.getPaddingLeft()
				- mAppsRecyclerView.getPaddingRight() - indexWidth) /
				DeviceResource.getDrawerHotseatAppCount(getContext());
		mAppsRecyclerView.setCellWidth(cellWidth);
	}

	private int getAppsRecyclerViewPaddingTop() {
		// The header padding applies only in tab mode while no search filter is active; during
		// search the header content is hidden and the list starts at the top.
		if (mIsUsingTabs && !mAhs[0].mAppsList.hasFilter()) {
			return mAhs[0].mPaddingTopForTabs;
		}
		return 0;
	}

	private void updateSearchBarViewMargin(PaddingParameter params) {
		if (mSearchBarView == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mSearchBarView.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).leftMargin = params.leftMargin;
			((ViewGroup.MarginLayoutParams) lp).rightMargin = params.rightMargin;
			((ViewGroup.MarginLayoutParams) lp).topMargin = BaseActivity.getStatusBarHeight();
			mSearchBarView.setLayoutParams(lp);
		}
	}

	//key-down and if is searching
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Let the productivity dock consume the key first
		if (isHandleProductivityKeyEvent(event)) {
			return true;
		} else if (!this.mSearchBarController.isSearchFieldFocused()
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			int unicode = event.getUnicodeChar();
			if (unicode > 0 && !Character.isWhitespace(unicode) &&
					!Character.isSpaceChar(unicode)) {
				boolean gotKey = TextKeyListener.getInstance().onKeyDown(this,
						this.mSearchQueryBuilder, event.getKeyCode(), event);
				if (gotKey && this.mSearchQueryBuilder.length() > 0) {
					this.mSearchBarController.focusSearchField(true);
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

    private boolean isHandleProductivityKeyEvent(KeyEvent event) {
        if (!Settings.isProductivityDockEnable()) {
            return false;
        }
        return ProductivityFocusUtilities.handlePopupContainerKeyEvent(event.getKeyCode());
    }

	//touch down
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		// Only down and move events are recorded; returning false leaves the touch for normal
		// handling.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();
			mIconLastTouchPos.set(x, y);
		}
		return false;
	}

	@Override
	public boolean onLongClick(View view) {
		// Set before the checks below, so it stays set even when the long click is declined.
		mLauncher.setNeedShowShortcutsContainer(true);
		// When we have exited all apps or are in transition, disregard long clicks
		if (!mLauncher.isAppsViewVisible() ||
				mLauncher.getWorkspace().isSwitchingState()) {
			return false;
		}
		// Return early if illegal item is pressed
		if (!mLauncher.isDraggingEnabled()) {
			return false;
		}

		// Start the drag
		mLauncher.setLongClickedView(view);
		if (view.getTag() instanceof ShortcutInfo) {
			// Clears any press scaling on the icon before the drag begins from it.
			view.setScaleX(1.0f);
			view.setScaleY(1.0f);
			// track long click item
			final ShortcutInfo shortcutInfo = (ShortcutInfo) view.getTag();
			final Intent intent = shortcutInfo.getIntent();
			if (intent != null && intent.getComponent() != null) {
				Logger.info(TAG, "onlongclick package:" + intent.getComponent());
				// Logs the long click with the container, the component's package and a folder id
				// of -1.
				LauncherReporter.reportData(getContext(),
						1029,
						"{\"scene\":\"%s\",\"packagename\":\"%s\", \"folderId\":\"%s\"}",
						LauncherReporterUtils.getContainerStr(view),
						intent.getComponent().getPackageName(), -1L);
			}
		}
		mLauncher.setupHatViews(true);
		// the pressed app's menu shows as on the pages; the drag then waits for a move past its threshold
		final DragOptions checkedData = mLauncher.showMenuForPressedIcon(view);
		if (view instanceof BubbleTextView) {
			((BubbleTextView) view).cancelColorFilter();
		}
		Workspace workspace = mLauncher.getWorkspace();
		workspace.onDragStartedWithItem(view);
		// This container is passed as the drag source, so onDropCompleted is called back here when
		// the drag ends.
		workspace.beginDragShared(view, this, checkedData);
		return true;
	}

	@Override
	public void onDropCompleted(View target, DropTarget.DragObject d,
			boolean success, boolean toolbarLauncherUsed) {
		if (mLauncher == null) {
			return;
		}
		// the list's icon that beginDragShared hid while it was dragged shows again
		if (mLauncher.getLongClickedView() != null) {
			mLauncher.getLongClickedView().setVisibility(View.VISIBLE);
		}
		if (toolbarLauncherUsed) {
			return;
		}

		// Only check for free space once the drag is no longer deferred
		boolean deferDragViewCleanupPostAnimation = mLauncher.getDragController() != null
				&& !mLauncher.getDragController().isDeferringDrag();
		// a press that stayed the menu's pre-drag animates nothing back: its drag view goes now
		if (!deferDragViewCleanupPostAnimation && mLauncher.getDragController() != null) {
			mLauncher.getDragController().removeDragView(d);
		}

		// The out-of-space check runs only for drops on the workspace outside the hotseat while
		// the drawer is hidden; it looks for a free span of the item's size on the current screen
		// and shows a message when none exists.
		if (target instanceof Workspace && deferDragViewCleanupPostAnimation &&
				!mLauncher.isAppsViewVisible() && !mLauncher.isHotseatLayout
				(((Workspace) target).getDropToLayout())) {
			Workspace workspace = (Workspace) target;

			int lastScreenIndex = mLauncher.getCurrentWorkspaceScreen();
			View lastView = workspace.getChildAt(lastScreenIndex);
			if (lastView instanceof CellLayout && d.dragInfo instanceof ItemInfo) {
				CellLayout cellLayout = (CellLayout) lastView;
				ItemInfo info = (ItemInfo) d.dragInfo;
				boolean hasExistingCell = cellLayout.findCellForSpan(null, info.getSpanX(),
						info.getSpanY());
				if (!hasExistingCell) {
					mLauncher.showOutOfSpaceMessage();
				}
			}
		}

		// Exit spring loaded mode
		if (mLauncher.isSpringLoaded()) {
			mLauncher.exitSpringLoaded();
		} else {
			mLauncher.exitSpringLoadedDelayed(500L);
		}
	}

	public void onLauncherTransitionEnd(boolean animated) {
		// Lists and the letter index return to the top only after animated transitions;
		// mQuickIndexController is set by bindLetterView during onFinishInflate.
		if (animated) {
			mAppsRecyclerView.scrollToTop();
			mQuickIndexController.scrollToTop();
			if (this.mWorkAppsRecyclerView != null) {
				this.mWorkAppsRecyclerView.scrollToTop();
			}
		}
	}

	public void setInsets(Rect insets) {
	}

	public void onSearchResult(String query, List<ComponentKey> apps) {
		// Null results are ignored. In tab mode only the main list is filtered, paging is
		// disabled, the header content is hidden and the pager jumps to page 0 without animation.
		if (apps != null) {
			if (mIsUsingTabs) {
				this.mAhs[0].mAppsList.setOrderedFilter(apps);
				this.mAhs[0].mAdapter.setLastSearchQuery(query);
				this.mViewPager.setCanScroll(false);
			} else {
				this.mApps.setOrderedFilter(apps);
				this.mAdapter.setLastSearchQuery(query);
			}

			this.mAppsRecyclerView.onSearchResultsChanged();
			this.mIsCurrentLetterViewShow = false;
			// Paddings are recomputed with null insets only on the first result after the index
			// was shown, so later results do not relayout.
			if (this.mIsLastLetterViewShow) {
				this.onUpdateBackgroundAndPaddings((Rect) null,
						this.mIsCurrentLetterViewShow);
				this.mIsLastLetterViewShow = this.mIsCurrentLetterViewShow;
			}

			if (this.mIsUsingTabs) {
				if (this.mContentsSub != null) {
					this.mContentsSub.setVisibility(View.GONE);
				}

				this.mViewPager.setCurrentItem(0, false);
			}

			// Announces the number of matches through a quantity string, formatted with
			// Locale.ROOT.
			Object[] objects = new Object[]{apps.size()};
			Utilities.sendAccessibilityEvent(String.format(Locale.ROOT,
					this.mLauncher.getResources().getQuantityString(
							R.plurals.accessibility_drawer_search_apps, apps.size(), objects)));
		}
	}

	public void clearSearchResult() {
		// Clears the filter on the same list that onSearchResult filtered.
		AlphabeticalAppsList appsList =
				this.mIsUsingTabs ? this.mAhs[0].mAppsList : this.mApps;
		appsList.setOrderedFilter((List) null);
		this.mAppsRecyclerView.onSearchResultsChanged();
		this.mIsCurrentLetterViewShow = true;
		// Paddings are restored only if they were last computed with the index hidden.
		if (true != this.mIsLastLetterViewShow) {
			this.onUpdateBackgroundAndPaddings((Rect) null, true);
			this.mIsLastLetterViewShow = this.mIsCurrentLetterViewShow;
		}

		if (this.mIsUsingTabs) {
			this.mViewPager.setCanScroll(true);
			if (this.mContentsSub != null && this.mContentsSub.getVisibility() != View.VISIBLE) {
				this.mContentsSub.setVisibility(View.VISIBLE);
			}
		}

		// Empties the typed-key buffer and resets its cursor so the next key typed outside the
		// field starts a new query.
		this.mSearchQueryBuilder.clear();
		this.mSearchQueryBuilder.clearSpans();
		Selection.setSelection(this.mSearchQueryBuilder, 0);
	}

	public void updateIconBadges(Set<PackageUserKey> updatedBadges) {
		if (updatedBadges != null) {
			// One key object is refilled for each child instead of allocating a new one.
			PackageUserKey tmpKey = new PackageUserKey(null, null, null);
			AllAppsRecyclerView appsRecyclerView = this.mAppsRecyclerView;
			// Only the attached children of the main list are updated in place; the adapters are
			// notified below even when updatedBadges is null, which rebinds the rest.
			int count = appsRecyclerView.getChildCount();
			Iterator<PackageUserKey> iterator = updatedBadges.iterator();
			while (iterator.hasNext()) {
				PackageUserKey key = iterator.next();
				Logger.info(TAG, "updatedBadges :" + key.getPackageName());
			}

			for (int i = 0; i < count; ++i) {
				View v = appsRecyclerView.getChildAt(i);
				if (v instanceof BubbleTextView && v.getTag() instanceof ItemInfo) {
					ItemInfo info = (ItemInfo) v.getTag();
					// The badge is applied only when the item yields a key and that key is in the
					// updated set.
					if (tmpKey.updateFromItemInfo(info) && updatedBadges.contains(tmpKey)) {
						((BubbleTextView) v).applyBadgeState(info, true);
					}
				}
			}
		}

		if (this.mIsUsingTabs) {
			this.mAhs[0].mAdapter.notifyDataSetChanged();
			this.mAhs[1].mAdapter.notifyDataSetChanged();
		} else {
			this.mAdapter.notifyDataSetChanged();
		}
	}

	private void resetAllAppState() {
		if (this.mFloatingHeaderHandler != null) {
			this.mFloatingHeaderHandler.reset();
		}
		// The header is reset first, then both lists scroll to position 0.
		this.mAppsRecyclerView.scrollToPosition(0);
		if (this.mWorkAppsRecyclerView != null) {
			this.mWorkAppsRecyclerView.scrollToPosition(0);
		}
	}

	private AllAppsRecyclerView getActiveRecyclerView() {
		// The work list is active when tabs are in use and the pager is off the first page.
		if (mIsUsingTabs && this.mViewPager.getCurrentItem() != 0) {
			return this.mWorkAppsRecyclerView;
		}
		return mAppsRecyclerView;
	}

	public boolean shouldScrollContainer(MotionEvent event) {
		// Events over the search bar always let the container scroll; otherwise the active list
		// decides, and a missing list also allows it.
		if (this.mLauncher.getDragLayer().isEventOverView(this.mSearchBarView, event)) {
			return true;
		}
		BaseRecyclerView rv = this.getActiveRecyclerView();
		if (rv == null) {
			return true;
		}
		return rv.shouldContainerScroll(event);
	}

	public int getCurrentRvIndex() {
		return this.mCurrentRvIndex;
	}

	public AllAppsRecyclerView getRecyclerView() {
		return this.mAppsRecyclerView;
	}

	public SearchView getSearchBarView() {
		return this.mSearchBarView;
	}

	/**
	 * Reads screen size, navigation bar and layout direction at construction, and update() derives
	 * content sides (left/right), grid paddings (leftPadding/rightPadding), search bar margins and
	 * the container's own right and bottom padding. Space for the letter index is reserved on its
	 * side: left in RTL, right otherwise.
	 */
	private class PaddingParameter {
		boolean isLetterViewShow; //letter view is show
		boolean isRtl;
		/**
		 * Fifteen percent of the screen width, rounded: a 2340 wide screen gives 351.
		 */
		int paddingLand; //padding land
		int left; //drawer left
		int right; //drawer right
		int leftPadding = 0; //padding left of drawer
		int rightPadding = 0;  //padding right of drawer
		int leftMargin = 0; //margin left of search bar
		int rightMargin = 0;  //margin right of search bar
		int allAppsContainerViewRightPadding = 0;
		int allAppsContainerViewBottomPadding = 0;
		int navigationBar = 0; //nav bar size
		boolean isHiddenNavBar = true; //nav bar is hidden
		Point screenSize;
		Rect offsets;
		boolean isShouldAddIndexWidth = false;

		private PaddingParameter(Rect insets, boolean isLetterViewShow) {
			this.screenSize = CellNumCalculator.getScreenSize(
					mLauncher);
			this.paddingLand = Math.round(0.15F * (float) this.screenSize.x);
			this.navigationBar = BaseActivity.getNavigationBarSize();
			// The navigation bar counts as hidden under gesture navigation or when the launcher
			// reports a minimal bar, and then adds no padding.
			this.isHiddenNavBar = GestureUtil.isGestureNav() ||
					AllAppsContainerView.this.mLauncher.getMinNavigationBar();
			this.isRtl = RtlUtil.isRtl(AllAppsContainerView.this.getResources());
			this.offsets = insets;
			this.isLetterViewShow = isLetterViewShow;
		}

		private void update() {
			if (Utilities.isVerticalDock(AllAppsContainerView.this.getContext())) {
				this.updateIfVerticalDock();
			} else {
				this.updateIfHorizontalDock();
			}
			// Side width is added to the grid paddings after either dock branch, in every case.
			this.updateHorizontalPadding();
		}

		/**
		 * With the navigation bar on the right and visible, the content sides shift paddingLand by
		 * half the bar: 351 with a 126 bar gives left 288 and right 414. A hidden index adds its
		 * width to the content side where it would sit; a shown one goes into grid padding and the
		 * search margin instead.
		 */
		private void updateIfVerticalDock() {
			this.isShouldAddIndexWidth = true;
			this.allAppsContainerViewRightPadding = this.isHiddenNavBar ? 0 : this.navigationBar;
			int tempLeft = this.isHiddenNavBar ? this.paddingLand : this.paddingLand - this
					.navigationBar / 2;
			int tempRight = this.isHiddenNavBar ? this.paddingLand : this.paddingLand + this
					.navigationBar / 2;
			if (this.isRtl && !this.isLetterViewShow) {
				this.left = tempLeft + AllAppsContainerView.this.mAlphaIndexWidth;
			} else {
				this.left = tempLeft;
			}
			if (!this.isRtl && !this.isLetterViewShow) {
				this.right = tempRight + AllAppsContainerView.this.mAlphaIndexWidth;
			} else {
				this.right = tempRight;
			}
			this.leftPadding = this.isRtl && this.isLetterViewShow ?
					AllAppsContainerView.this.mAlphaIndexWidth : 0;
			this.rightPadding = !this.isRtl && this.isLetterViewShow ?
					AllAppsContainerView.this.mAlphaIndexWidth : 0;
			this.leftMargin = this.isRtl && this.isLetterViewShow ?
					this.left + AllAppsContainerView.this.mAlphaIndexWidth : this.left;
			this.rightMargin = this.isRtl || !this.isLetterViewShow ?
					this.right : this.right + AllAppsContainerView.this.mAlphaIndexWidth;
		}

		/**
		 * Both orientations are followed by the bottom padding for the navigation bar.
		 */
		private void updateIfHorizontalDock() {
			if (Utilities.isLandscape(AllAppsContainerView.this.getContext())) {
				this.updateIfLandscape();
			} else {
				this.updateIfPortrait();
			}
			this.updateBottomPadding();
		}

		/**
		 * Same rules as the vertical dock, but both content sides start from paddingLand without
		 * any navigation bar shift.
		 */
		private void updateIfLandscape() {
			if (this.isRtl && !this.isLetterViewShow) {
				this.left = this.paddingLand + AllAppsContainerView.this.mAlphaIndexWidth;
			} else {
				this.left = this.paddingLand;
			}
			if (!this.isRtl && !this.isLetterViewShow) {
				this.right = this.paddingLand + AllAppsContainerView.this.mAlphaIndexWidth;
			} else {
				this.right = this.paddingLand;
			}
			this.leftMargin = this.isRtl && this.isLetterViewShow ?
					this.left + AllAppsContainerView.this.mAlphaIndexWidth : this.left;
			this.rightMargin = this.isRtl || !this.isLetterViewShow ?
					this.right : this.right + AllAppsContainerView.this.mAlphaIndexWidth;
			this.leftPadding = this.isRtl && this.isLetterViewShow ?
					AllAppsContainerView.this.mAlphaIndexWidth : 0;
			this.rightPadding = !this.isRtl && this.isLetterViewShow ?
					AllAppsContainerView.this.mAlphaIndexWidth : 0;
		}

		/**
		 * Content sides stay 0 and search margins are zeroed; the grid side holding a visible
		 * index gets the index width and every other side gets the search view margin.
		 */
		private void updateIfPortrait() {
			this.leftMargin = 0;
			this.rightMargin = 0;
			if (this.isRtl && this.isLetterViewShow) {
				this.leftPadding = AllAppsContainerView.this.mAlphaIndexWidth;
			} else {
				this.leftPadding = AllAppsContainerView.this.mSearchViewMargin;
			}
			if (!this.isRtl && this.isLetterViewShow) {
				this.rightPadding = AllAppsContainerView.this.mAlphaIndexWidth;
			} else {
				this.rightPadding = AllAppsContainerView.this.mSearchViewMargin;
			}
		}

		private void updateHorizontalPadding() {
			// In RTL portrait with the index shown, leftPadding becomes index width plus side
			// width and rightPadding becomes search margin plus side width.
			this.leftPadding += LayoutConfigFactory.getMaterial().getRoConfSideWidth();
			this.rightPadding += LayoutConfigFactory.getMaterial().getRoConfSideWidth();
		}

		private void updateBottomPadding() {
			this.allAppsContainerViewBottomPadding = this.isHiddenNavBar ? 0 : this.navigationBar;
		}
	}
}
