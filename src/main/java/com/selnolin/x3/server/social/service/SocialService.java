package com.selnolin.x3.server.social.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.replayer.model.ReplayHand;
import com.selnolin.x3.application.BrowserInstanceManager;
import com.selnolin.x3.application.IBrowserInstance;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.server.cloud.common.ReplayBridge;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

/**
 * 
 * The social service manages the publishing on Opencards.
 * 
 *
 */
public class SocialService{

	/**
	 * Set only by init(). Stays null if browser creation fails there.
	 */
	private IBrowserInstance instance;
	JComponent view = null;
	ReplayBridge bridge = SelnolinApplication.getGuiService().getReplayBridge();

	/** Released when the opencards page has finished loading, i.e. after a login
	 * (auto-identification) or a page reload. Recreated by each load. */
	private volatile CountDownLatch pageLoaded;
	/**
	 * Lock shared by the initial login thread and executeLoggedIn, so page loads and publications
	 * run one at a time. A publication waits until the first login has finished.
	 */
	private final Object publishing = new Object();
	/**
	 * Used as seconds in the log message below.
	 */
	private static final int ANSWER_TIMEOUT = 300;

	/**
	 *  Creates the opencards browser instance of the social service.
	 */
	public void init(){
		try {
			instance = SelnolinApplication.getBrowserService().getInstance(new BrowserInstanceManager(true)
			{
				@Override
				public void onInit()
				{
					// The bridge is set again on script-context creation and after every frame
					// load, so the page's scripts can reach it after each reload.
					getInstance().setBrowserProperty("bridge", SocialService.this.bridge);
				}

				@Override
				public void onScriptContextCreated()
				{
					getInstance().setBrowserProperty("bridge", SocialService.this.bridge);
				}

				@Override
				public void onFinishLoadingFrame()
				{
					getInstance().setBrowserProperty("bridge", SocialService.this.bridge);
					// Read the volatile field once. login() may replace it concurrently, and it is
					// null until the first login() call.
					CountDownLatch loaded = SocialService.this.pageLoaded;
					if (loaded != null)
					{
						loaded.countDown();
					}
				}
			});
			view = instance.getBrowserView();

			// loading the opencards website
			new Thread(getClass().getName())
			{
				@Override
				public void run()
				{
					// Holding the lock here makes publications requested during startup wait for
					// this first page load.
					synchronized (publishing)
					{
						login();
					}
				}
			}.start();
		} catch (Exception e) {
			// On failure only the trace is printed, and instance may stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Runs a JavaScript function on the opencards page once it is loaded,
	 * reloading the page first.
	 */
	private void executeLoggedIn(String functionName, Object... args)
	{
		synchronized (publishing)
		{
			// Waits for the server answer of the previous publication. A timeout is only logged,
			// and publishing goes on.
			if (!bridge.awaitAnswer(ANSWER_TIMEOUT))
			{
				SelnolinUtils.info("previous Opencards publication still unanswered after "+ANSWER_TIMEOUT+" s");
			}
			// The page is reloaded before every publication with a fresh auto-login code.
			if (!login())
			{
				bridge.publishFailed("publishing page not loaded");
				return;
			}
			// Marked before execute so the next call's awaitAnswer waits for this answer. A failed
			// execute reports the failure to the bridge, then rethrows to the calling thread.
			bridge.expectAnswer();
			try
			{
				instance.execute(functionName, args);
			}
			catch (RuntimeException e)
			{
				bridge.publishFailed(e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Reloads the opencards page with a fresh auto-login code and blocks until
	 * the page is loaded.
	 * @return true if the page is loaded when the method returns.
	 */
	private boolean login()
	{
		try
		{
			String autologin = SelnolinApplication.getApplicationService()
					.getAutologinUrl("/social/post-session-form.php?prox="+Math.random());

			if (autologin == null)
			{
				SelnolinUtils.info("no autologin code, publishing page not loaded");
				return false;
			}

			// A malformed auto-login string throws here and ends in the catch, returning false.
			URL url = new URL(autologin);
			// The new latch must be published before loadURL. If it were published after, a fast
			// load could count down the old latch and this wait would time out.
			CountDownLatch loaded = new CountDownLatch(1);
			pageLoaded = loaded;
			instance.loadURL(url.toExternalForm());
			// Returns false after 30 s without a finished load.
			if (loaded.await(30, TimeUnit.SECONDS))
			{
				return true;
			}
			SelnolinUtils.info("publishing page still not loaded after 30 s");
		}
		catch (Exception e)
		{
			SelnolinUtils.error(e.getMessage(), e);
		}
		return false;
	}

	public IBrowserInstance getInstance() {
		return instance;
	}

	/**
	 * Creates a ReplayHand with infos needed by the replayer 
	 * 
	 * @param replayHand The hand to be prepared
	 * @param hud The hud for the hand to show
	 * @param showPseudos True if the replayer is in nickname mode
	 * @return The prepared ReplayHand
	 */
	public ReplayHand prepareHand(PokerHand replayHand,HUD hud,boolean showPseudos){
		ReplayHand webHand = new ReplayHand(replayHand,hud,showPseudos);
		// The hand is anonymous whenever nicknames are not shown.
		webHand.setAnonymous(!showPseudos);
		// 0 when the "opencards_private" property is true, 1 otherwise (default false gives 1).
		webHand.setVisibility(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_private", false) ? 0 : 1);
		return webHand;
	}

	/**
	 * Creates a ReplayHand with no HUD
	 * 
	 * @param replayHand The hand to be prepared
	 * @return The prepared ReplayHand
	 */
	public ReplayHand prepareHand(PokerHand replayHand){
		ReplayHand webHand = new ReplayHand(replayHand);
		return webHand;
	}

	/**
	 * Sends a publish request to Opencards. The server answer status can be tracked
	 * by the bridge.
	 *
	 * @param replayHand the hand to be published
	 * @param hud the HUD visible in the replayer for this hand
	 *
	 * @see ReplayBridge
	 */
	public void publish(final PokerHand replayHand,final HUD hud){
		// Each publication runs on its own thread. The publishing lock then serialises them, in
		// lock order rather than call order.
		new Thread(getClass().getName()){
			@Override
			public void run(){
				try {
					ReplayHand webHand = prepareHand(replayHand,hud, SelnolinApplication.getParametersService().isReplayerShowPseudos());
					webHand.setShowAllCards(SelnolinApplication.getParametersService().isReplayerShowOpponentCards());
					// Single quotes in the session name are replaced by spaces before the JSON is
					// built.
					webHand.setSessionName(webHand.getSessionName().replace("'"," "));

					ObjectMapper mapper = new ObjectMapper();
					executeLoggedIn("publish",mapper.writeValueAsString(webHand),
							SelnolinApplication.getParametersService().getPropertyString("login_pseudo"),"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends a publish session request to Opencards. The server answer status can be tracked
	 * by the bridge.
	 *
	 * @param contents the hands to be published
	 * @param sessionType the session type of the hands
	 *
	 * @see ReplayBridge
	 */
	public void publish(final List<SimplePokerHand> contents,final int sessionType){
		new Thread(getClass().getName()){
			@Override
			public void run(){
				try {

					List<ReplayHand> sessionHands = new ArrayList<>();
					ReplayHand firstHand = null;
					int index = 0;

					ObjectMapper mapper = new ObjectMapper();

					for (SimplePokerHand content : contents) {
						SimplePokerHand hand = content.getSimpleHand();
						PokerHand replayHand = SelnolinApplication.getGameService().getGameHand(hand.getId(), sessionType, true);
						ReplayHand webHand = prepareHand(replayHand, null, SelnolinApplication.getParametersService().isReplayerShowPseudos());
						webHand.setShowAllCards(SelnolinApplication.getParametersService().isReplayerShowOpponentCards());
						webHand.setSessionName(webHand.getSessionName().replace("'", " "));

						// The first hand is sent alone and the remaining hands go in a list, e.g.
						// 5 hands give 1 + 4.
						if (index == 0) {
							// first hand of the session
							firstHand = webHand;
						} else {
							// a session hand progressively added
							sessionHands.add(webHand);
						}
						index++;
					}
					// With an empty list firstHand is still null, so this throws, the catch prints
					// it, and nothing is published.
					firstHand.setFullSession(true);
					System.out.println("hand:"+mapper.writeValueAsString(firstHand));
					System.out.println("session:"+mapper.writeValueAsString(sessionHands));

					executeLoggedIn("publishSession",mapper.writeValueAsString(firstHand),mapper.writeValueAsString(sessionHands),
							SelnolinApplication.getParametersService().getPropertyString("login_pseudo"),"");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends a publish session request to Opencards. The server answer status can be tracked
	 * by the bridge.
	 *
	 * @param replaySession the session to be published
	 *
	 * @see ReplayBridge
	 */
	public void publish(final SimplePokerGame replaySession){
		new Thread(getClass().getName()){
			@Override
			public void run(){
				try {

					List<PokerHand> hands = SelnolinApplication.getGameService().getGameHands(10000,
							SelnolinApplication.getGameService().getGame(replaySession.getId(), replaySession.getHeroId(), replaySession.getSessionType()),
							replaySession.getHeroId());
					System.err.println("nb hands to publish:" + hands.size());

					int index = 0;
					ReplayHand firstHand = null;
					List<ReplayHand> sessionHands = new ArrayList<>();

					ObjectMapper mapper = new ObjectMapper();

					for (PokerHand hand : hands){
						ReplayHand webHand = prepareHand(hand, null,
								SelnolinApplication.getParametersService().isReplayerShowPseudos());
						webHand.setSessionName(webHand.getSessionName().replace("'"," "));
						webHand.setShowAllCards(SelnolinApplication.getParametersService().isReplayerShowOpponentCards());

						if (index == 0) {
							// first hand of the session
							firstHand = webHand;
						} else {
							// a session hand progressively added
							sessionHands.add(webHand);
						}
						index++;
					}

					// As above, an empty hand list makes this throw and nothing is published.
					firstHand.setFullSession(true);

					executeLoggedIn("publishSession",mapper.writeValueAsString(firstHand),
							mapper.writeValueAsString(sessionHands),
							SelnolinApplication.getParametersService().getPropertyString("login_pseudo"),"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
