/*
 * Shows a forum module's account screen as two cards: one with account actions and one with forum
 * links. When the activity is created, the fragment reads its module id, fetches that module's
 * session, hides both cards and starts AccountLoadTask. The task loads the forum config and the
 * user, restoring stored credentials first if needed, then builds AccountCardGroup and
 * ForumStatsCardGroup and fades out the progress bar. Tapping a row starts a forum activity with
 * the module id, and sign-out clears the stored login before reloading. The options menu offers
 * refresh, which reruns the load, and search, which opens the search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.family.fun.pack.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener. Every inner card class reads moduleId and account, which
 * are set in onActivityCreated, so cards can only be built after that call.
 */
public final class ForumAccountFragment extends com.wellaren.forum.BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Set in onCreate. Gives access to theme metadata, the forum manager and the stored
	 * preferences used throughout the fragment.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the ARG_MODULE_ID argument and forwarded as the ARG_MODULE_ID extra to every
	 * activity this fragment starts.
	 */
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching a
	 * search.
	 */
	protected MenuItem searchItem = null;

	private SearchView searchView;
	/**
	 * Session shared with every card and listener. loadAccount fills its forumConfig and user, and
	 * the sign-out dialog sets user back to null.
	 */
	private com.wellaren.model.forum.ForumSession account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Holds the most recently started load; the refresh action checks its status before starting
	 * another.
	 */
	private AccountLoadTask loadTask;

	@Override
	public void onCreate(Bundle savedState) {
	    super.onCreate(savedState);
	    // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
	    // called.
	    setHasOptionsMenu(true);
	    // The cast throws ClassCastException unless the application object is an
	    // ApplicationContext.
	    appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// Only the exact string "DARK" picks the dark layout; any other value, including "dark",
		// falls through to the light one. The header and row-layout code repeat the same test, so
		// all parts of the screen use one theme.
		if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
			// With a null root the inflated view is not attached here, and layout parameters on
			// the layout's root element are not applied.
			v = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_account_light, null);
		}

	    return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    // Bundle.getLong returns 0 when the key is absent, so a missing argument yields module id
	    // 0 rather than an error.
	    moduleId = getArguments().getLong("ARG_MODULE_ID");
	    account = appContext.forumManager.getSession(moduleId);
	    
	    // The cards are looked up through the activity, so the fragment's view must already be in
	    // the activity's hierarchy, which is true by the time onActivityCreated runs.
	    accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
	    // Both cards stay hidden until the first AccountLoadTask finishes and makes them visible.
	    accountCard.setVisibility(View.GONE);
	    forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
	    forumCard.setVisibility(View.GONE);
	    
	    loadTask = new AccountLoadTask();
	    loadTask.execute();
	}	
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.forum_browse_option_menu, menu);
	    // Any failure in this block, such as an ActionBarBgColor string that Color.parseColor
	    // rejects, is logged and leaves the menu as inflated.
	    try {
		    MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		    searchItem = menu.findItem(R.id.menu_search);
	    	
	    	// Search is shown only when guests may search or the user is signed in, and only when
	    	// the host is MainActivity. Both early returns skip the icon tinting below, so the
	    	// refresh item keeps the icon from the menu resource.
	    	if (account.isGuestSearchEnabled() || account.isSignedIn()) {
	        	if (getActivity() instanceof MainActivity){
	        		searchItem.setVisible(true);
	        	} else {
	        		searchItem.setVisible(false);
	        		return;
	        	}
	        } else {
	        	searchItem.setVisible(false);
	        	return;
	        }
			
	    	// The action view comes from the menu resource, and the cast requires it to be the
	    	// support SearchView.
	    	searchView = (SearchView) searchItem.getActionView();
	    	
			try
			{
				searchView.setIconifiedByDefault(true);
				searchView.setQueryHint(getString(R.string.search_hint));			
				
				// Searchable info is taken from the host activity's component; if the search
				// service is unavailable, the view is configured without it.
				final SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
				if (searchManager != null)
				{
					SearchableInfo searchInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
					searchView.setSearchableInfo(searchInfo);
				}
				// The listeners are registered inside the inner try, so a failure here is logged
				// without stopping the icon tinting that follows.
				searchView.setOnQueryTextListener(this);
				searchView.setOnCloseListener(this);				
			} catch (Exception ex) {
				com.wellaren.util.ExceptionLogger.log(ex);
			}
		    
			// Set the icons for ActionBar icon
			if (com.wellaren.util.ColorUtil.getContrastColor(Color.parseColor(appContext.metadataManager.metadata.ActionBarBgColor)) == Color.WHITE) {
				// Dark ActionBar, apply WHITE icons
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
				searchItem.setIcon(R.drawable.ic_search_white_24dp);
			} else {
				// Light ActionBar, apply BLACK icons
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
				searchItem.setIcon(R.drawable.ic_search_black_24dp);
			}	        
	    }
	    catch (Exception ex) {
	    	com.wellaren.util.ExceptionLogger.log(ex);
	    }		    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {			    
	    case R.id.menu_refresh:
	    	// Starts a new load only when there is none or the last one has finished, so pressing
	    	// refresh repeatedly does not stack loads. onActivityResult and the sign-out dialog
	    	// start a new task without this check.
	    	if ((loadTask == null) || (loadTask.status == com.wellaren.task.BackgroundTask.Status.FINISHED)) {
			    loadTask = new AccountLoadTask();
			    loadTask.execute();	    					
			}
	    	break;	    
	    }
	    // Returns the superclass result even after handling refresh, so the selection is not
	    // reported as consumed here.
	    return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only request code 111 triggers a reload; results with any other code are passed to the
	    // superclass and otherwise ignored.
	    if (requestCode == 111) {
	    	loadTask = new AccountLoadTask();
		    loadTask.execute();    	
	    }
	}	
	
	@Override
	public boolean onClose() {
		// Returning false lets SearchView do its default close handling, which clears the query
		// and iconifies the view.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to SearchView's default handling; nothing is searched
		// until the query is submitted.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The search activity receives the module id and the raw query text as extras.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", this.moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);		
		// Collapsing the item returns the action bar to the plain search icon once the search has
		// been launched.
		searchItem.collapseActionView();		
		// Returning true marks the submit as handled, so SearchView does not also send its own
		// search intent.
		return true;
	}	
	
	/**
	 * Fills in whatever the session lacks, in order: first the forum config, then the user.
	 * Returns true when both are present or were loaded, and false after logging any exception.
	 * For example, with the config cached but no user and no credentials in the forum manager, it
	 * restores the token and secret from preferences and then loads the user.
	 */
	private Boolean loadAccount() {
		try {
			if (account.forumConfig == null) {
				appContext.forumManager.loadForumConfig(moduleId);
			}
			if (account.user == null) {
				// Credentials are restored from preferences keyed by this session. After a
				// sign-out has stored null for both, the restored token and secret are null.
				if (!appContext.forumManager.hasCredentials()) {
					// Restore previous login
		    		String token = appContext.preferences.getForumToken(account);
			    	String secret = appContext.preferences.getForumSecret(account);
			    	appContext.forumManager.setCredentials(token, secret);
				}
				appContext.forumManager.loadUser(moduleId);
			}
			return true;
		} catch (Exception ex) {
			com.wellaren.util.ExceptionLogger.log(ex);
			return false;
		}		
	}
	
    /**
     * Drives one load: shows the progress bar, runs loadAccount, then rebuilds both cards and
     * fades the bar out.
     */
    private final class AccountLoadTask extends com.wellaren.task.BackgroundTask {
        @Override
        protected final void onPreExecute() {
        	// If the view is not available, the resulting exception is logged and the load
        	// continues without showing the bar.
        	try {
				((ProgressBar)getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				com.wellaren.util.ExceptionLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected final void onPostExecute(Object result) {
        	// The Boolean from loadAccount is ignored, so the cards are rebuilt from whatever the
        	// session holds, even after a failed load. The isAdded guard skips all UI work once
        	// the fragment is detached, where calls such as getString would throw.
        	if (isAdded()) {
				AccountCardGroup group = new AccountCardGroup(appContext);
		        // init builds the header and the rows from the current session, so a group must be
		        // created fresh on each load to reflect changes such as sign-in or sign-out.
		        group.init();
		        // Set card in the cardView
		        if (accountCard.getCard() == null) {
		            accountCard.setCard(group);
		        } else {
		            accountCard.replaceCard(group);
		        }
		        accountCard.setVisibility(View.VISIBLE);		        

		        ForumStatsCardGroup forumGroup = new ForumStatsCardGroup(appContext);
		        forumGroup.init();
		        // Set card in the cardView
		        if (forumCard.getCard() == null) {
		            forumCard.setCard(forumGroup);
		        } else {
		            forumCard.replaceCard(forumGroup);
		        }
		        forumCard.setVisibility(View.VISIBLE);		        
		        
		        // Hiding is done separately from the card work, so a failure here only affects the
		        // progress bar and is logged.
		        try{
					if (getView() != null) {
				        ProgressBar progressView = (ProgressBar)getView().findViewById(R.id.progress);						
			            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
			            // The listener sets the bar to GONE when the fade ends.
			            animation.setAnimationListener(new ProgressBarHider(progressView));
			            progressView.startAnimation(animation);
					} 					
				}catch (Exception ex) {
					com.wellaren.util.ExceptionLogger.log(ex);
				}
			}		        
		}
        
		@Override
		protected final void onCancelled() {
		}    
    }
    
	/**
	 * Account card: a header showing the user name or a generic title, and rows whose set depends
	 * on sign-in state and forum features.
	 */
	public final class AccountCardGroup extends CardWithList {
        private List<ListObject> cards;

        public AccountCardGroup(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            final AccountHeaderCard card = new AccountHeaderCard(this.mContext);
            // The user name is shown only when signed in and non-empty. Otherwise the generic
            // title is used and avatarUrl stays null, so setupInnerViewElements falls back to the
            // default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
            	card.mTitle = account.user.userName;
            	card.avatarUrl = account.user.avatarUrl;
            } else
            	card.mTitle = getString(R.string.account);
            return card;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // Rows are added in a fixed order. For example, a signed-out user on a forum with
            // signUpEnabled "1" gets Sign in, then Sign up. A signed-in user whose session
            // supports messages but not conversations gets Messages, Profile, then Sign out.
            cards = new ArrayList<ListObject>();
            
            if (!account.isSignedIn()) {
	            AccountItemCard card = new AccountItemCard(this);
	            card.label = getString(R.string.sign_in);
	            card.action = "SIGNIN";
	            card.iconRes = R.drawable.ic_person_grey600_18dp;
	            cards.add(card);
            }
            
            // Sign-up appears only when the config is loaded and signUpEnabled is exactly the
            // string "1"; a null or any other value hides it.
            if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpEnabled != null
            		&& account.forumConfig.signUpEnabled.equals("1")) {
	            AccountItemCard card = new AccountItemCard(this);
	            card.label = getString(R.string.sign_up);
	            card.action = "SIGNUP";
	            card.iconRes = R.drawable.ic_person_grey600_18dp;
	            cards.add(card);
            }
            
            if (account.isSignedIn() && account.supportsMessages()) {
	            AccountItemCard card = new AccountItemCard(this);
	            card.label = getString(R.string.messages);
	            card.action = "MESSAGE";
	            card.iconRes = R.drawable.ic_message_grey600_18dp;
	            cards.add(card);
            }
            
            if (account.isSignedIn() && account.supportsConversations()) {
	            AccountItemCard card = new AccountItemCard(this);
	            card.label = getString(R.string.conversations);
	            card.action = "CONVERSATION";
	            card.iconRes = R.drawable.ic_message_grey600_18dp;
	            cards.add(card);
            }            
    		
    		if (account.isSignedIn()) {
	            AccountItemCard card = new AccountItemCard(this);
	            card.label = getString(R.string.profile);
	            card.action = "PROFILE";
	            card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
	            cards.add(card);
    		}

	        if (account.isSignedIn()) {
	            AccountItemCard card = new AccountItemCard(this);
	            card.label = getString(R.string.sign_out);
	            card.action = "SIGNOUT";
	            card.iconRes = R.drawable.ic_person_grey600_18dp;
	            cards.add(card);
	        }
    		
            return cards;
        }

        /**
         * One row of the account card. label and iconRes are shown by setupChildView, and action
         * selects the click branch.
         */
        public class AccountItemCard extends DefaultListObject {
        	public String value;
        	public int iconRes;
        	public String label;
        	public String action;
        	
            public AccountItemCard(Card parent) {
                super(parent);

                // Handle item clicks
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                    	// The cast holds because this listener is attached only in
                    	// AccountItemCard's constructor.
                    	AccountItemCard myCard = (AccountItemCard)card;
                    	if (myCard.action.equals("MESSAGE")) {
                    		Intent intent = new Intent(appContext, ForumMessageActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(intent);        	                	
                    	} else if (myCard.action.equals("CONVERSATION")) {
                    		Intent intent = new Intent(appContext, ForumConversationActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(intent);        	                	
                    	} else if (myCard.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                    	} else if (myCard.action.equals("PEOPLE")) {
                    		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(intent);        	                	
                    	} else if (myCard.action.equals("PROFILE")) {
                    		// The session is read again at click time, because it can change after
                    		// the rows were built.
                    		if (account.isSignedIn()) {
                        		Intent intent = new Intent(appContext, ForumProfileActivity.class);
                        		intent.putExtra("ARG_MODULE_ID", moduleId);
                        		intent.putExtra("ARG_USER_NAME", account.user.userName);
                        		intent.putExtra("ARG_USER_ID", account.user.userId);
                        		appContext.startActivity(intent);             			
                    		}
                    	} else if (myCard.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in is started through the host activity with request code 3.
                            getActivity().startActivityForResult(intent, 3);
                    	} else if (myCard.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                    	} else if (myCard.action.equals("SIGNOUT")) {
    	    	        	// Sign-out asks for confirmation first; choosing No just dismisses the
    	    	        	// dialog.
    	    	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    	        	builder.setIcon(android.R.drawable.ic_dialog_alert)
    	    		        	.setMessage(getString(R.string.sign_out_prompt))
    	    		        	.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    	    		        		@Override
    	    		        		public void onClick(DialogInterface arg0, int arg1) {
    	    		        			// Clearing the stored token and secret means any later
    	    		        			// loadAccount that restores credentials gets null for both
    	    		        			// instead of the old login.
    	    		        			account.user = null;
    	    		        			appContext.preferences.setForumToken(account, null);
    	    		        			appContext.preferences.setForumSecret(account, null);
    	    		        			// SignOutTask performs the server sign-out and clears the
    	    		        			// manager's token fields; the reload below starts right
    	    		        			// away without waiting for it.
    	    		        			new SignOutTask().execute();
    	    		        			// Another host has no refresh(); there the cards are
    	    		        			// loaded again in place.
    	    		        			if (getActivity() instanceof MainActivity) {
    	    		        				((MainActivity) getActivity()).refresh();
    	    		        			} else {
    	    		        				loadTask = new AccountLoadTask();
    	    		        				loadTask.execute();
    	    		        			}
    	    		        		}})
    	    		        	.setNegativeButton(getString(R.string.no), null)
    	    		        	.show();
                    	}
                    }
                });
            }
        }
        
        
        /**
         * Account header with an avatar image and a theme-coloured title.
         */
        public class AccountHeaderCard extends CardHeader {
            public String avatarUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) {
                     // avatar
                    SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                    	try {
							// With no avatar URL, the default avatar drawable that matches the
							// theme is shown. setOldController hands over the view's current
							// controller so it can be reused.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
						    		avatarView.setController(Fresco.newDraweeControllerBuilder()
						    			      .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
						    			      .setAutoPlayAnimations(false)
						    			      .setOldController(avatarView.getController())
						    			      .build());
								} else {
						    		avatarView.setController(Fresco.newDraweeControllerBuilder()
						    			      .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
						    			      .setAutoPlayAnimations(false)
						    			      .setOldController(avatarView.getController())
						    			      .build());
								}		    				
		    		        } else {
		    		    		// An avatar URL is loaded directly from its parsed Uri. A failure
		    		    		// in building the request is logged, and the header keeps its
		    		    		// title.
		    		    		avatarView.setController(Fresco.newDraweeControllerBuilder()
				    			      .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
				    			      .setAutoPlayAnimations(false)
				    			      .setOldController(avatarView.getController())
				    			      .build());
		    		        }						
						} catch (Exception ex) {
							com.wellaren.util.ExceptionLogger.log(ex);
						}
                    }

                    //Add Header title
                    TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                    // The title colour follows the same "DARK" test as the layouts, so the header
                    // stays readable on either background.
                    if (mTitleView != null) {
                    	mTitleView.setText(mTitle);
                    	if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                    		mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    	} else {
                    		mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    	}
                    }
                }

            }
        }
        /**
         * The row layout returned by getChildLayoutId() must contain row_label, row_value and icon.
         * A null value or label just shows empty text.
         */
        @Override
        public View setupChildView(ListObject card, View convertView) {
            TextView label = ((TextView) convertView.findViewById(R.id.row_label));
            TextView value = ((TextView) convertView.findViewById(R.id.row_value));
            ImageView icon = ((ImageView) convertView.findViewById(R.id.icon));

            AccountItemCard itemCard = (AccountItemCard) card;
            label.setText(itemCard.label);
            value.setText(itemCard.value);
            icon.setImageResource(itemCard.iconRes);
            // Every row icon gets the same fixed tint: alpha 200 of 255 with RGB 60, 178, 239,
            // whichever theme is active.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public int getChildLayoutId() {
        	// Both card groups choose their row layout with the same theme test used in
        	// onCreateView.
        	if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
            	return R.layout.forum_account_cardwithlist_item_dark;
        	} else {
            	return R.layout.forum_account_cardwithlist_item_light;
        	}
        }

    }    
    
    /**
     * Forum card: a fixed "forum" header with a People row when allowed and a Statistics row that
     * is always present.
     */
    public final class ForumStatsCardGroup extends CardWithList {
        private List<ListObject> cards;

        public ForumStatsCardGroup(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            final ForumHeaderCard card = new ForumHeaderCard(this.mContext);
            // Only the title is set, so the header's avatarUrl stays empty.
            card.mTitle = getString(R.string.forum);
            return card;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            cards = new ArrayList<ListObject>();
            
            // Because && binds tighter than ||, People is hidden when the config is missing, when
            // the session is restricted, or when guest people access is not "1" and the user is
            // signed out. For example, with the config loaded, no restriction, guestPeopleEnabled
            // "0" and the user signed in, the test is false and People is shown.
            if (account.forumConfig == null || account.isRestricted()
            		|| (account.forumConfig.guestPeopleEnabled == null || !account.forumConfig.guestPeopleEnabled.equals("1")) && !account.isSignedIn())
            {
            	// People list is not available
            } else {
	            ForumStatsItemCard card = new ForumStatsItemCard(this);
	            card.label = getString(R.string.people);
	            card.action = "PEOPLE";
	            card.iconRes = R.drawable.ic_group_grey600_48dp;
	            cards.add(card);
            }
            
            // Statistics is added unconditionally, so this card has one or two rows.
            ForumStatsItemCard card = new ForumStatsItemCard(this);
            card.label = getString(R.string.statistics);
            card.action = "STATISTICS";
            card.iconRes = R.drawable.ic_view_list_grey600_18dp;
            cards.add(card);
            
            return cards;
        }

        public class ForumStatsItemCard extends DefaultListObject {
        	public String value;
        	public int iconRes;
        	public String label;
        	public String action;
        	
            public ForumStatsItemCard(Card parent) {
                super(parent);

                // Handle item clicks
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject card) {
                    	// The cast holds because this listener is attached only in
                    	// ForumStatsItemCard's constructor.
                    	ForumStatsItemCard myCard = (ForumStatsItemCard)card;
                    	if (myCard.action.equals("STATISTICS")) {
                    		Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(intent);        	                	
                    	} else if (myCard.action.equals("PEOPLE")) {
                    		Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                    		intent.putExtra("ARG_MODULE_ID", moduleId);
                    		appContext.startActivity(intent);
                    	}
                    }
                });
            }
        }
        
        
        /**
         * Header for the forum card. It shares the account header's layout but hides the avatar
         * when there is no URL.
         */
        public class ForumHeaderCard extends CardHeader {
            public String avatarUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view) {
                if (view != null) {
                    // Avatar
                	SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                		// initCardHeader never sets avatarUrl for this card, so on this screen the
                		// avatar view is hidden.
                		if (TextUtils.isEmpty(avatarUrl)) {
                			avatarView.setVisibility(View.GONE);		
    		            } else {
    		            	try {
    	    	    			avatarView.setController(Fresco.newDraweeControllerBuilder()
    	    			    			.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
    	    			    			.build())
    	    			    			.setAutoPlayAnimations(false)
    	    			    			.setOldController(avatarView.getController())
    	    			    			.build());
    					    } catch (Exception ex) {
    							com.wellaren.util.ExceptionLogger.log(ex);
    						}
    	            	}
                    }
                    
                    // Add Header title
                    TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (mTitleView != null) {
                    	mTitleView.setText(mTitle);
                    	if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
                    		mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    	} else {
                    		mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    	}
                    }                    
                }

            }
        }
        @Override
        public View setupChildView(ListObject card, View convertView) {
            TextView label = ((TextView) convertView.findViewById(R.id.row_label));
            TextView value = ((TextView) convertView.findViewById(R.id.row_value));
            ImageView icon = ((ImageView) convertView.findViewById(R.id.icon));

            ForumStatsItemCard itemCard = (ForumStatsItemCard) card;
            label.setText(itemCard.label);
            value.setText(itemCard.value);
            icon.setImageResource(itemCard.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public int getChildLayoutId() {
        	if (appContext.metadataManager.metadata.PrimaryBgColor.equals("DARK")) {
            	return R.layout.forum_account_cardwithlist_item_dark;
        	} else {
            	return R.layout.forum_account_cardwithlist_item_light;
        	}
        }

    }    
    
    /**
     * View animations do not change visibility, so without this listener the bar would be drawn
     * again after the fade. Setting it to GONE also frees its layout space.
     */
    final class ProgressBarHider implements Animation.AnimationListener {
        private ProgressBar mProgressBar;

        public ProgressBarHider(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs once the fade-out finishes, leaving the bar hidden until the next onPreExecute
            // shows it.
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }    

	/**
	 * Signs the user out of the forum module and clears the forum manager's in-memory credentials.
	 */
	private final class SignOutTask extends com.wellaren.task.BackgroundTask {
		private boolean success;

	    @Override
	    protected final void onPreExecute() {
		}

	    @Override
	    protected final Object doInBackground() {
			// The token and secret fields are cleared after the sign-out call whatever it returns.
			success = appContext.forumManager.signOut(moduleId);			
			appContext.forumManager.token = null;
			appContext.forumManager.secret = null;
			return null;
		}

	    @Override
	    protected final void onPostExecute(Object result) {
			try {
				// Returns early when the fragment is detached; there is no UI work to do here in
				// either case.
				if (!isAdded()) return;
			} catch (Exception ex) {
				com.wellaren.util.ExceptionLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

}
