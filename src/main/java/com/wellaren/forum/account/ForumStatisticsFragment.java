/*
 * Loads and shows the statistics of one forum module as a list of labelled rows in a card.
 * onActivityCreated reads the module id, looks up its session, hides both the card and the empty
 * view, and starts LoadStatisticsTask. The task loads the forum config if it is missing, then
 * fetches the statistics in the background. On the main thread it turns each present count into a
 * row, shows the card or the empty view, and fades out the progress bar. The refresh menu item and
 * an activity result with request code 111 start the load again, and a "DARK" PrimaryBgColor
 * switches every layout and color to the dark variant.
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.InfoItem;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.forum.ForumResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtil;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.family.fun.pack.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument; Bundle.getLong gives 0 when the key is absent. The
     * same id keys the session lookup, the config load and the statistics request.
     */
    protected long moduleId;
    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * Holds the most recent load, so the refresh item can see whether one is still running.
     */
    private LoadStatisticsTask loadTask;
    /**
     * The module's forum session; its forumConfig being null is what triggers a config load before
     * fetching statistics.
     */
    private ForumSession moduleData;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and no refresh item
        // appears.
        this.setHasOptionsMenu(true);
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Any value other than exactly "DARK" falls back to the light layout; the card rows and
        // header repeat the same test so they match this layout.
        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_statistics_light, null);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        moduleData = appContext.forumManager.getSession(moduleId);
        // Views are found through the activity, which works here because the layout returned by
        // onCreateView is attached by the time onActivityCreated runs.
        statisticsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
        // Both stay hidden until onPostExecute decides which one to show, so neither flashes while
        // loading.
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        loadTask = new LoadStatisticsTask();
        loadTask.execute();
    }

    private final class LoadStatisticsTask extends BackgroundTask {
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView can be null if the view is gone; the resulting exception is caught and
                // only logged.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The result travels to onPostExecute as a plain Object and is cast back there.
            return fetchStatistics();
        }

        private ForumResult<ForumStatistics> fetchStatistics() {
            ForumResult<ForumStatistics> result = null;
            try {
                // The forum configuration must be loaded before statistics can be requested
                if (moduleData.forumConfig == null) {
                    appContext.forumManager.loadForumConfig(moduleId);
                }
                result = appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                // Any failure, including in the config load, leaves result null, which
                // onPostExecute treats as a failure with no message to toast.
                ExceptionLogger.log(ex);
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object taskResult) {
            // Unchecked cast; a null result passes through and is handled by the checks below.
            ForumResult<ForumStatistics> result = (ForumResult<ForumStatistics>) taskResult;
            // A detached fragment has no resources for getString or live views, so the whole
            // update, including hiding the progress bar, is skipped.
            if (!ForumStatisticsFragment.this.isAdded()) {
                return;
            }
            if (result != null && result.success && result.data != null) {
                // Uses the default locale's grouping, so in an English locale 1234567 becomes
                // "1,234,567".
                DecimalFormat formatter = new DecimalFormat();

                List<InfoItem> statisticsInfoList = new ArrayList<InfoItem>();
                // Each null count is left out, so the list holds zero to six rows, always in this
                // fixed order.
                if (result.data.totalThreads != null) {
                    InfoItem statInfo = new InfoItem();
                    statInfo.label = getString(R.string.total_threads);
                    statInfo.value = formatter.format(result.data.totalThreads).toString();
                    statisticsInfoList.add(statInfo);
                }
                if (result.data.totalPosts != null) {
                    InfoItem statInfo = new InfoItem();
                    statInfo.label = getString(R.string.total_posts);
                    statInfo.value = formatter.format(result.data.totalPosts).toString();
                    statisticsInfoList.add(statInfo);
                }
                if (result.data.totalMembers != null) {
                    InfoItem statInfo = new InfoItem();
                    statInfo.label = getString(R.string.total_members);
                    statInfo.value = formatter.format(result.data.totalMembers).toString();
                    statisticsInfoList.add(statInfo);
                }
                if (result.data.activeMembers != null) {
                    InfoItem statInfo = new InfoItem();
                    statInfo.label = getString(R.string.active_members);
                    statInfo.value = formatter.format(result.data.activeMembers).toString();
                    statisticsInfoList.add(statInfo);
                }
                if (result.data.totalOnline != null) {
                    InfoItem statInfo = new InfoItem();
                    statInfo.label = getString(R.string.total_online);
                    statInfo.value = formatter.format(result.data.totalOnline).toString();
                    statisticsInfoList.add(statInfo);
                }
                if (result.data.guestOnline != null) {
                    InfoItem statInfo = new InfoItem();
                    statInfo.label = getString(R.string.guest_online);
                    statInfo.value = formatter.format(result.data.guestOnline).toString();
                    statisticsInfoList.add(statInfo);
                }
                // A successful response whose counts are all null shows the empty view, but no
                // toast, because there is no error message.
                if (statisticsInfoList.size() > 0) {
                    StatisticsCard card = new StatisticsCard(appContext);
                    // statistics must be set before init, since init builds the rows from it; a
                    // null list would throw in initChildren.
                    card.statistics = statisticsInfoList;
                    card.init();
                    // The first load binds the card; later refreshes find a card already bound and
                    // swap it out instead.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    }
                    else
                    {
                        statisticsCard.replaceCard(card);
                    }
                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                else
                {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Reached on a null result, an unsuccessful result or missing data.
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // Only a non-empty server message is shown; otherwise the empty view is the only
                // sign of failure.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }
            try {
                // The fade runs after both success and failure, so the progress bar is always
                // dismissed when the view exists.
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new ProgressFadeOutListener(progress));
                    progress.startAnimation(fadeOut);
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }
    }
    public final class StatisticsCard extends CardWithList {
        /**
         * Filled by onPostExecute before init; each entry becomes one row.
         */
        List<InfoItem> statistics;
        private List<ListObject> rowItems;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // Rebuilt from statistics on each call, so every refresh replaces the old rows.
            rowItems = new ArrayList<ListObject>();
            for (InfoItem statInfo : statistics) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = statInfo.label;
                row.value = statInfo.value;
                // Every row gets the same list icon, tinted in setupChildView.
                row.iconResId = R.drawable.ic_view_list_grey600_18dp;
                rowItems.add(row);
            }
            return rowItems;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        public final int getChildLayoutId() {
            // Mirrors the layout choice in onCreateView so row text matches the fragment's theme.
            int layoutId = R.layout.forum_statistics_cardwithlist_item_light;
            if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                layoutId = R.layout.forum_statistics_cardwithlist_item_dark;
            }
            return layoutId;
        }

        @Override
        public final View setupChildView(ListObject object, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            StatisticsRow childObj = (StatisticsRow) object;
            label.setText(childObj.label);
            // Long values are shortened to keep the row on one line
            if (childObj.value.length() > 20) {
                // A 25-character value shows its first 19 characters plus "...", 22 in all; a
                // value of exactly 20 characters is shown unchanged.
                value.setText(childObj.value.substring(0, 19) + "...");
            } else {
                value.setText(childObj.value);
            }
            imageView.setImageResource(childObj.iconResId);
            // Alpha 200 of 255 makes the icon tint partly transparent.
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        protected final CardHeader initCardHeader() {
            CardHeader header = new StatisticsHeaderCard(mContext);
            // The title is read through the outer fragment because the card's own context is the
            // application context.
            header.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
            return header;
        }

        public final class StatisticsRow extends DefaultListObject {
            public String value;
            public String label;
            public int iconResId;

            public StatisticsRow(Card parentCard) {
                super(parentCard);
                // Tapping a row toasts its full value, which shows text that setupChildView cut
                // short.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject mCard) {
                        StatisticsRow row = (StatisticsRow) mCard;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public final class StatisticsHeaderCard extends CardHeader {
            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                // The header inflates its own layout, which supplies the card_header_ico and
                // card_header_title views looked up below.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView card_header_ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (card_header_ico != null) {
                        // The header icon appears only when iconUrl holds an image URI. An empty
                        // or null iconUrl hides it.
                        if (TextUtils.isEmpty(iconUrl)) {
                            card_header_ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it rather than
                                // building a new one for each bind.
                                card_header_ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(card_header_ico.getController())
                                        .build());
                            } catch (Exception e) {
                                ExceptionLogger.log(e);
                            }
                        }
                    }
                    TextView card_header_title = (TextView) view.findViewById(R.id.card_header_title);
                    if (card_header_title != null) {
                        // The header text comes from mTitle, set to the statistics string when
                        // the header is built, not from iconUrl.
                        card_header_title.setText(mTitle);
                        // Same "DARK" test as the layouts, so the title color follows the fragment
                        // theme.
                        if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                            card_header_title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            card_header_title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated first so the refresh item exists before its icon is chosen.
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try
        {
            // If the item or a parseable ActionBarBgColor is missing, the exception is caught
            // below and the item keeps its default icon.
            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            // A white contrast color means the action bar is dark
            boolean isLightTheme = (ColorUtil.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) != Color.WHITE);
            if (isLightTheme)
            {
                refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            } 
            else
            {
                refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            }
        }
        catch (Exception ex)
        {
            // Color.parseColor throws IllegalArgumentException for an unknown color string, which
            // lands here.
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                // Only start a new load when no load is still running
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadStatisticsTask();
                    loadTask.execute();
                }
                break;
        }
        // The super result is returned even after a refresh is handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A view animation only changes how the bar is drawn, so this listener sets it to GONE once
     * the fade ends; without it the bar would reappear.
     */
    final class ProgressFadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlike the refresh item, this starts a new load without checking the status of the
        // current task.
        if (requestCode == 111) {
            loadTask = new LoadStatisticsTask();
            loadTask.execute();
        }
    }
}
