/*
 * Shows a forum module's statistics as one card of labelled rows. onActivityCreated reads the
 * module id, hides the card and empty views and starts a StatisticsLoadTask. The task's
 * doInBackground calls loadStatistics, then onPostExecute turns each non-null count into a
 * StatisticsItem and hands the list to a StatisticsCard, which builds one StatisticsRow per item.
 * The refresh menu item and an activity result with request code 111 start a new task. The
 * PrimaryBgColor value "DARK" selects dark layouts and title colors, and any other value selects
 * light ones.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Net.Dev.inc.R;
import com.wellaren.data.StatisticsItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumSession.ServiceResult;
import com.wellaren.task.BaseTask;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Most recent load task. onOptionsItemSelected checks its status so that refreshes do not
	 * overlap, while onActivityResult replaces it without checking.
	 */
	private StatisticsLoadTask loadTask;
	/**
	 * Application object cast in onCreate. Every theme check and forum session call here goes
	 * through it, so it must be set before onCreateView runs.
	 */
	protected ApplicationContext context;

	/** Model **/
	protected long moduleId;
	/**
	 * Looked up from the forum session in onActivityCreated. loadStatistics reads its statistics
	 * field to decide whether the module config must be loaded first.
	 */
	private ForumAccount account;

	/** Layout **/
	private CardViewNative cardView;
	private TextView emptyView;

	/**
	 * Card with one list row per entry of statisticsRows. That list must be assigned before the
	 * rows are built, since c() iterates it without a null check.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		public StatisticsCard(Context context) {
			super(context);

		}

		private List<c_2> rows;
		List<StatisticsItem> statisticsRows;

		@Override
		protected List<c_2> c() {
			// A new list is built on every call, so building again does not duplicate rows. Every
			// row gets the same list icon.
			rows = new ArrayList<c_2>();
			for (StatisticsItem statisticsRow : statisticsRows) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = statisticsRow.label;
				row.value = statisticsRow.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		/**
		 * Clicking a row shows its full value in a long toast, which matters because the bound row
		 * view cuts values longer than 20 characters.
		 */
		public final class StatisticsRow extends a_3 {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				this.a(new d_2() {

					@Override
					public void a(c_2 cardObject) {
						StatisticsRow aRow = (StatisticsRow) cardObject;
						Toast.makeText(ForumStatisticsFragment.this.context, aRow.value, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// The title comes from the statistics string resource. iconUrl is never set on this
			// header, so its binding hides the icon.
			StatisticsCardHeader header = new StatisticsCardHeader(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		public final class StatisticsCardHeader extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public StatisticsCardHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				if (view == null)
					return;

				// Set icon
				SimpleDraweeView cardIco = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (cardIco != null) {
					// A null or empty URL hides the icon view entirely.
					if (TextUtils.isEmpty(iconUrl)) {
						cardIco.setVisibility(View.GONE);
					} else {
						// Any failure while parsing the URL or building the image controller is
						// logged, and the icon view is left as it was.
						try {
							Uri uri = Uri.parse(iconUrl);
							com.facebook.drawee.a.a.c_2 controller = com.facebook.drawee.a.a.a_2.a
									.b().a(com.facebook.imagepipeline.l.b_2.a(uri).a());
							controller = controller.a(false);
							controller = controller.a(cardIco.getController());
							cardIco.setController(controller.c());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				// Set title
				TextView cardTitle = (TextView) view
						.findViewById(R.id.card_header_title);
				if (cardTitle != null) {
					cardTitle.setText(A);

					// Title color follows the theme: "DARK" uses the dark title color, and any
					// other value uses the light one.
					if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
						cardTitle.setTextColor(context.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						cardTitle.setTextColor(context.getResources()
								.getColor(R.color.theme_light_title));
					}

				}
			}

		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		public int d() {
			// Row layout follows the same theme switch as the fragment's root layout.
			if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		public View a(c_2 cardObject, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) cardObject;

			label.setText(row.label);
			// Values over 20 characters keep their first 19 plus "...". For example, a
			// 25-character value shows as 22 characters, while a value of exactly 20 is shown
			// whole.
			if (row.value.length() > 20) {
				value.setText(row.value.substring(0, 19) + "...");
			} else {
				value.setText(row.value);
			}
			icon.setImageResource(row.iconRes);
			// Fixed tint with alpha 200 of 255, applied to every row icon.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the refresh item never appears.
		setHasOptionsMenu(true);

		context = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// Inflated without a parent, so the root element's layout attributes are not resolved
		// against container.
		if (context.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			rootView = inflater
					.inflate(R.layout.forum_statistics_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments bundle must exist. If the key is missing, getLong yields 0.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.account = context.forumSession.getAccount(moduleId);

		// Get layout objects
		cardView = (CardViewNative) getActivity().findViewById(
				R.id.card_statistics_stats);
		// The card and the empty view both stay hidden until onPostExecute shows one of them. They
		// are found through the activity, so they must already be in its view hierarchy.
		cardView.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// Load statistics
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			// A white contrast color gets the white icon, and anything else gets the black one. A
			// color string Color.parseColor cannot read throws, is logged, and leaves the icon
			// from the menu resource.
			if (ColorUtils.getContrastColor(Color.parseColor(context.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
				menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh is ignored while the current task has not finished. A new task starts only
			// when none exists or the last one is FINISHED.
			if (loadTask != null
					&& loadTask.status != BaseTask.TaskStatus.FINISHED)
				break;
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
			break;
		}
		// The superclass is called for every item, whether or not a task was started.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload, and it starts one even if a task is still
		// running.
		if (requestCode == 111) {
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

	private ServiceResult<ForumStatistics> loadStatistics() {
		ServiceResult<ForumStatistics> serviceResult = null;
		try {
			// When the account has no statistics yet, the module config is loaded before
			// statistics are requested.
			if (account.statistics == null) {
				context.forumSession.loadConfig(moduleId);
			}

			serviceResult = context.forumSession.getStatistics(moduleId);

		} catch (Exception e) {
			// returns null serviceResult and show error to user
			ErrorLogger.log(e);
		}
		// Any exception yields null, which onPostExecute treats the same as an unsuccessful
		// result.
		return serviceResult;
	}

	private final class StatisticsLoadTask extends BaseTask {

		@Override
		protected void onPreExecute() {
			try {
				// Shows the progress bar before loading. If the view or the bar is absent, the
				// exception is logged and loading still proceeds.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(
						R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

			// Results that arrive after the fragment is detached are dropped, because getString
			// and getActivity cannot be used then.
			if (!isAdded()) {
				return;
			}

			// A null result, a failed result or missing data shows the empty view. A toast appears
			// only when the result carries a non-empty message.
			if (serviceResult == null || !serviceResult.success
					|| serviceResult.data == null) {
				// fail!
				cardView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (serviceResult != null && serviceResult.message != null
						&& serviceResult.message.length() > 0) {
					Toast.makeText(getActivity(), serviceResult.message,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Uses the default locale's number pattern with grouping. For example, 1234567
				// becomes "1,234,567" in an English locale.
				DecimalFormat formatter = new DecimalFormat();

				List<StatisticsItem> statisticsRows = new ArrayList<StatisticsItem>();

				// Rows are added in a fixed order: threads, posts, members, active members,
				// online, guests. Each null count is skipped, so the card can hold anywhere from
				// zero to six rows.
				if (serviceResult.data.totalThreads != null) {
					StatisticsItem row = new StatisticsItem();
					row.label = getString(R.string.total_threads);
					row.value = formatter.format(serviceResult.data.totalThreads);
					statisticsRows.add(row);
				}
				if (serviceResult.data.totalPosts != null) {
					StatisticsItem row = new StatisticsItem();
					row.label = getString(R.string.total_posts);
					row.value = formatter.format(serviceResult.data.totalPosts);
					statisticsRows.add(row);
				}
				if (serviceResult.data.totalMembers != null) {
					StatisticsItem row = new StatisticsItem();
					row.label = getString(R.string.total_members);
					row.value = formatter.format(serviceResult.data.totalMembers);
					statisticsRows.add(row);
				}
				if (serviceResult.data.activeMembers != null) {
					StatisticsItem row = new StatisticsItem();
					row.label = getString(R.string.active_members);
					row.value = formatter
							.format(serviceResult.data.activeMembers);
					statisticsRows.add(row);
				}
				if (serviceResult.data.totalOnline != null) {
					StatisticsItem row = new StatisticsItem();
					row.label = getString(R.string.total_online);
					row.value = formatter.format(serviceResult.data.totalOnline);
					statisticsRows.add(row);
				}
				if (serviceResult.data.guestOnline != null) {
					StatisticsItem row = new StatisticsItem();
					row.label = getString(R.string.guest_online);
					row.value = formatter.format(serviceResult.data.guestOnline);
					statisticsRows.add(row);
				}

				// If every count was null, the result counts as empty and the empty view is shown
				// instead of a card with no rows.
				if (statisticsRows.size() > 0) {
					StatisticsCard card = new StatisticsCard(context);
					card.statisticsRows = statisticsRows;
					card.w();
					// The first successful load sets the card on the view, and later loads pass
					// the new card to cardView.a.
					if (cardView.getCard() == null) {
						cardView.setCard(card);
					} else {
						cardView.a(card);
					}

					cardView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {

					cardView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			// The progress bar fades out on success and on failure alike. getView is checked
			// because the fragment's view may already be gone.
			try {
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils
							.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new FadeOutListener(
							progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Hides the progress bar only when the fade-out ends, so the bar stays visible while the
	 * animation plays.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
