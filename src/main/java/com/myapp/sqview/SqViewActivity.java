/*
 * Runs a single-screen music player built on BASS. Two list panes browse the device media store,
 * either as every audio file matching a path filter or as playlists and their members. Tapping a
 * row loads that file into a decoding stream wrapped in a tempo stream, so speed and pitch can
 * change. Per-song slider, loop and linked-path settings are saved to and read from CDatabase by
 * song path, and lyrics are found locally or through a built search URL and shown in a WebView. A
 * background thread posts a message every 500 ms to a UI-thread handler, which drives the position
 * display, loop jumps, fade stop and play timer.
 */
package com.myapp.sqview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSFLAC;
import com.un4seen.bass.BASSMIDI;
import com.un4seen.bass.BASS_AAC;
import com.un4seen.bass.BASS_FX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

public class SqViewActivity extends Activity implements Runnable {
	private SeekBar m_SeekBarPlay;
	private SeekBar m_SeekBarBpm;
	private SeekBar m_SeekBarPitch;
	private ImageButton m_buttonPlay;
	private ImageButton m_buttonStop;
	private ImageButton m_buttonSave;
	private ImageButton m_buttonFf;
	private ImageButton m_buttonFr;
	private ImageButton m_buttonReset;
	private ImageButton m_buttonLoopStart;
	private ImageButton m_buttonLoopStop;
	private ImageButton m_buttonLoopAuto;
	private ImageButton m_buttonMarry;
	private ImageButton m_buttonQueue;
	private ImageButton m_buttonQueuePlay;
	private ImageButton m_buttonFade;
	private ImageButton m_buttonMusicDB1;
	private ImageButton m_buttonMusicDB2;
	private ImageButton m_buttonSwitch;
	private ImageButton m_buttonMusicPlaylist1;
	private ImageButton m_buttonMusicPlaylist2;
	private CheckBox m_checkboxLoop;
	private TextView m_txtLength;
	private TextView m_txtPlaytime;
	private TextView m_txtLoopStart;
	private TextView m_txtLoopStop;
	private TextView m_txtCurrent;
	private TextView m_txtBpm;
	private TextView m_txtQueue;
	private TextView m_txtTimer;
	private TextView m_txtPitch;
	/**
	 * Display name and full path of the loaded song; ReleaseAll empties both, and several handlers
	 * treat an empty m_songpath as "no song loaded".
	 */
	String m_songname;
	String m_songpath;
	/**
	 * Path or search text linked to the current song; it is saved with the song's database record
	 * and checked first when looking for lyrics.
	 */
	String m_marrypath;
	String m_lyricspath;
	String m_queuepath;
	String m_queuename;
	/**
	 * Set false in onCreate and true only once InitMusic has opened a tempo stream; play, stop,
	 * seek and loop-auto do nothing while it is false.
	 */
	private Boolean m_musicinit;
	private Boolean m_musicplaying;
	private boolean m_loop;
	/**
	 * Tempo detected for the loaded file, or 127 when detection returns a negative value; the BPM
	 * label shows it scaled by the stream's rate ratio.
	 */
	float m_orgBPM;
	/**
	 * Slider positions from 0 to 40, where 20 is neutral; GetBpm turns them into the values
	 * applied to the channel, and GetMusicDb treats a stored 0 as 20.
	 */
	int m_bpm;
	int m_pitch;
	/**
	 * Handle of the tempo stream once InitMusic has run, 0 when nothing is open; every BASS call
	 * in this class goes through it.
	 */
	int m_chan;
	/**
	 * Loop points in seconds; the handler jumps back to m_loopstart only while m_loop is set and
	 * m_loopstop is above 0, so a 0 stop disables the jump.
	 */
	private double m_loopstart;
	private double m_loopstop;
	/**
	 * Playback position in seconds, refreshed by the handler every 500 ms and set directly by
	 * SetMusicPos.
	 */
	double m_count;
	/**
	 * Whole second after which a running fade pauses playback; 0 means no fade is pending.
	 */
	double m_countfade;
	double m_countmax;
	/**
	 * Milliseconds of playing time, increased by 500 on each tick while music plays, and reset by
	 * stop and by ReleaseAll.
	 */
	int m_timer;
	/**
	 * Lyrics-URL naming mode read from preferences as 0, 1 or 2; SerachLyricsURL swaps or replaces
	 * the label and title according to it.
	 */
	int m_filenameformat;
	/**
	 * Chooses whether lyrics files and searches match on the label (0) or the title (1) taken from
	 * the song name.
	 */
	int m_nametype;
	String m_lyricsurl;
	boolean m_lyricsshort;
	boolean m_timeronplay;
	boolean m_noorientation;
	/**
	 * Cursor behind the first list pane, shared by its adapter and click listeners; each load
	 * method closes it and replaces it with a new query.
	 */
	Cursor m_cursor1;
	/**
	 * Row count the first pane's adapters report, copied from the cursor when it is loaded.
	 */
	int m_count_musiclist1;
	/**
	 * Row position of the chosen playlist in the name-sorted playlist cursor, or -1 for none; it
	 * is persisted so the same playlist reopens on the next launch.
	 */
	int m_playlistid1;
	/**
	 * What the first pane shows: 0 nothing yet, 1 media files, 2 playlist names, 3 one playlist's
	 * members; it is persisted and restored in onCreate.
	 */
	int m_listcontent1;
	private ListView m_listView1;
	/**
	 * Scratch column index reused by the listeners and adapters each time they read a column by
	 * name.
	 */
	int m_music_column_index1;
	Cursor m_cursor2;
	int m_count_musiclist2;
	int m_playlistid2;
	int m_listcontent2;
	private ListView m_listView2;
	int m_music_column_index2;
	WebView m_lyricsview;
	/**
	 * True while the WebView replaces both list panes.
	 */
	boolean m_lyricsvisible;
	boolean m_maxvolumeonstart;
	Thread m_thread;
	/**
	 * When true, the next music row tapped is queued instead of loaded; InitFromMusicList clears
	 * it after one use.
	 */
	boolean m_selectqueuemusic;
	/**
	 * True when the pane's cursor holds playlist members rather than playlist names; adapters and
	 * click listeners branch on it.
	 */
	boolean m_showplaylist1;
	boolean m_showplaylist2;
	/**
	 * Projection asking the content resolver for every column of a playlist or member row.
	 */
	private final String[] STAR = { "*" };

	/**
	 * Song-settings database; created in onCreate before preferences and lists are loaded.
	 */
	CDatabase m_db;
	CDatabase m_database;

	/**
	 * Handles a tap on the first pane in media-file mode by reading the path and display name from
	 * the cursor row with the same position, then loading or queuing that file.
	 */
	final AdapterView.OnItemClickListener musicgridlistener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			System.gc();
			m_music_column_index1 = m_cursor1
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			m_cursor1.moveToPosition(position);
			String path = m_cursor1.getString(m_music_column_index1);
			m_music_column_index1 = m_cursor1
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
			m_cursor1.moveToPosition(position);
			String name = m_cursor1.getString(m_music_column_index1);

			InitFromMusicList(name, path);
		}
	};

	/**
	 * Same as the first listener, for the second pane and its cursor.
	 */
	final AdapterView.OnItemClickListener musicgridlistener2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			System.gc();
			m_music_column_index2 = m_cursor2
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			m_cursor2.moveToPosition(position);
			String path = m_cursor2.getString(m_music_column_index2);
			m_music_column_index2 = m_cursor2
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
			m_cursor2.moveToPosition(position);
			String name = m_cursor2.getString(m_music_column_index2);

			InitFromMusicList(name, path);
		}
	};

	/**
	 * In playlist mode a tap opens that playlist's members; once members are shown, a tap saves
	 * the pane state and loads or queues the tapped file.
	 */
	final AdapterView.OnItemClickListener musicgridlistenerPL1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			{
				// m_showplaylist1 false means the cursor still lists playlists, so the position
				// selects a playlist, not a song.
				if (m_showplaylist1 == false)
					LoadPlaylistitems1(position);
				else {
					System.gc();
					SavePreferences();
					m_music_column_index1 = m_cursor1
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					m_cursor1.moveToPosition(position);
					String path = m_cursor1.getString(m_music_column_index1);
					m_music_column_index1 = m_cursor1
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
					m_cursor1.moveToPosition(position);
					String name = m_cursor1.getString(m_music_column_index1);

					InitFromMusicList(name, path);
				}
			}

		}
	};

	/**
	 * Second-pane counterpart of the playlist listener above, using m_cursor2 and m_showplaylist2.
	 */
	final AdapterView.OnItemClickListener musicgridlistenerPL2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			{
				if (m_showplaylist2 == false)
					LoadPlaylistitems2(position);
				else {
					System.gc();
					SavePreferences();
					m_music_column_index2 = m_cursor2
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					m_cursor2.moveToPosition(position);
					String path = m_cursor2.getString(m_music_column_index2);
					m_music_column_index2 = m_cursor2
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
					m_cursor2.moveToPosition(position);
					String name = m_cursor2.getString(m_music_column_index2);

					InitFromMusicList(name, path);
				}
			}

		}
	};

	// progress callback for the BPM detection
	BASS_FX.BPMPROCESSPROC BPMSync = new BASS_FX.BPMPROCESSPROC() {
		// Passed to BASS_FX_BPM_DecodeGet in InitMusic; the runnable it posts to the UI thread has
		// an empty body, so progress is not shown.
		public void BPMPROCESSPROC(int chan, float percent, Object user) {
			// user is the object you passed to BASS_FX_BPM_DecodeGet
				SqViewActivity.this.runOnUiThread(new Runnable() {
				public void run() {}});
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    PreferenceManager
	    .getDefaultSharedPreferences(this);

		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// here we assign all variables
		m_SeekBarPlay = (SeekBar) findViewById(R.id.seekBar1);
		m_SeekBarBpm = (SeekBar) findViewById(R.id.seekBarBpm);
		m_SeekBarPitch = (SeekBar) findViewById(R.id.seekBarPitch);
		m_txtLength = (TextView) findViewById(R.id.length);
		m_txtPlaytime = (TextView) findViewById(R.id.playtime);
		m_txtLoopStart = (TextView) findViewById(R.id.textloopstart);
		m_txtLoopStop = (TextView) findViewById(R.id.textloopstop);
		m_txtCurrent = (TextView) findViewById(R.id.current);
		m_txtBpm = (TextView) findViewById(R.id.textbpm);
		m_txtQueue = (TextView) findViewById(R.id.textqueue);
		m_txtTimer = (TextView) findViewById(R.id.texttimer);
		m_txtPitch = (TextView) findViewById(R.id.textpitch);

		m_buttonPlay = (ImageButton) findViewById(R.id.btnplay);
		m_buttonStop = (ImageButton) findViewById(R.id.btnstop);
		m_buttonSave = (ImageButton) findViewById(R.id.btnsave);

		m_buttonFf = (ImageButton) findViewById(R.id.btnff);
		m_buttonFr = (ImageButton) findViewById(R.id.btnfr);
		m_buttonLoopStart = (ImageButton) findViewById(R.id.btnloopstart);
		m_buttonLoopStop = (ImageButton) findViewById(R.id.btnloopstop);
		m_buttonLoopAuto = (ImageButton) findViewById(R.id.btnloopauto);
		m_buttonReset = (ImageButton) findViewById(R.id.btnreset);
		m_buttonMarry = (ImageButton) findViewById(R.id.btnmarry);
		m_buttonQueue = (ImageButton) findViewById(R.id.btnqueue);
		m_buttonQueuePlay = (ImageButton) findViewById(R.id.btnqueueplay);
		m_buttonFade = (ImageButton) findViewById(R.id.btnfade);
		m_checkboxLoop = (CheckBox) findViewById(R.id.checkBoxLoop);
		m_buttonMusicDB1 = (ImageButton) findViewById(R.id.btnmusicdb1);
		m_buttonMusicPlaylist1 = (ImageButton) findViewById(R.id.btnmusicpl1);
		m_buttonSwitch = (ImageButton) findViewById(R.id.btnswitch);
		m_buttonMusicDB2 = (ImageButton) findViewById(R.id.btnmusicdb2);
		m_buttonMusicPlaylist2 = (ImageButton) findViewById(R.id.btnmusicpl2);

		// start creating database
		m_db = new CDatabase(this);
		// Runs before LoadPreferences so a first launch has default preferences written before
		// they are read.
		CreateDatabase();
		m_maxvolumeonstart = false;
		m_musicinit = false;
		m_nametype = 0;
		m_timer = 0;
		// Both sliders run from 0 to 40, the range GetBpm maps; 20 is the neutral middle.
		m_SeekBarBpm.setMax(40);
		m_SeekBarPitch.setMax(40);
		m_txtCurrent.setText("Welcome To SqView");
		m_lyricspath = "";
		m_queuepath = "";
		m_queuename = "";
		m_lyricsshort = false;
		m_loop = false;
		// Placeholder only; LoadPreferences below replaces it with 0, 1 or 2.
		m_filenameformat = 3;
		m_timeronplay = false;
		m_noorientation = false;
		m_count_musiclist1 = 0;
		m_count_musiclist2 = 0;
		m_music_column_index1 = 0;
		m_music_column_index2 = 0;
		m_lyricsvisible = false;
		m_selectqueuemusic = false;
		m_listView1 = (ListView) findViewById(R.id.musiclist1);
		m_listView1.setClickable(true);
		m_listView2 = (ListView) findViewById(R.id.musiclist2);
		m_listView2.setClickable(true);
		m_lyricsview = (WebView) findViewById(R.id.webView1);
		m_lyricsview.getSettings().setJavaScriptEnabled(true);
		m_showplaylist1 = false;
		m_showplaylist2 = false;
		m_playlistid1 = -1;
		m_playlistid2 = -1;
		m_listcontent1 = 0;
		m_listcontent2 = 0;
		// Resets song fields, sliders and labels to their defaults; it needs the views assigned
		// above.
		ReleaseAll();
		LoadPreferences(); // load settings
		InitBass();
		// Restores the first pane's saved mode. For member mode, the playlist cursor is queried
		// first to clamp the saved index to the current playlist count; for example, a saved 5
		// with 3 playlists becomes 2, and with none it becomes -1 and no members are loaded.
		if (m_listcontent1 == 1)
			LoadMusicDB1("");
		else if (m_listcontent1 == 2)
			Loadplaylist1("");
		else if (m_listcontent1 == 3) {
			Uri playlist_uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			m_cursor1 = getContentResolver().query(playlist_uri, STAR, null, null, "name ASC");
			int count = m_cursor1.getCount();
			if (m_playlistid1 >= count)
				m_playlistid1 = count - 1;
			Loadplaylist1("");
			if (m_playlistid1 > -1)
				LoadPlaylistitems1(m_playlistid1);
		}

		// Same restoration for the second pane.
		if (m_listcontent2 == 1)
			LoadMusicDB2("");
		else if (m_listcontent2 == 2)
			Loadplaylist2("");
		else if (m_listcontent2 == 3) {
			Uri playlist_uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			m_cursor2 = getContentResolver().query(playlist_uri, STAR, null, null, "name ASC");
			int count = m_cursor2.getCount();
			if (m_playlistid2 >= count)
				m_playlistid2 = count - 1;
			Loadplaylist2("");
			if (m_playlistid2 > -1)
				LoadPlaylistitems2(m_playlistid2);
		}

		if (m_maxvolumeonstart)
			MaxVolume();

		if (m_loop)
			m_checkboxLoop.setChecked(true);
		else
			m_checkboxLoop.setChecked(false);

		// Seeks only on user drags; the handler's own setProgress calls arrive with fromUser
		// false, so they never trigger a seek.
		m_SeekBarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser)
					SetMusicPos(progress);
			}
		});

		m_SeekBarBpm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser)
					SetSeekbarBpm(progress);
			}
		});

		m_SeekBarPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser)
					SetSeekbarPitch(progress);
			}
		});

		m_buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				PlayMusic();
			}
		});

		m_buttonFf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Jumps 5 seconds ahead of the truncated current position; SetMusicPos ignores it
				// until a song is loaded.
				SetMusicPos((int) m_count + 5);
			}
		});

		m_buttonFr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SetMusicPos((int) m_count - 5);
			}
		});

		m_buttonStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Stop is pause plus rewind to 0, with the play timer cleared.
				if (m_musicinit) {
					BASS.BASS_ChannelPause(m_chan);
					m_musicplaying = false;
					m_buttonPlay.setImageResource(R.drawable.play_vit);
					SetMusicPos(0);
					m_timer = 0;
				}
			}
		});

		m_buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// m_songpath is empty until a song loads, so nothing is saved without one.
				if (m_songpath.length() > 0) {
					ToastMsg("Saving to database");
					InsertMusicDb();
				}
			}
		});

		m_buttonFade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Fade();
			}
		});

		m_checkboxLoop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The loop flag is persisted right away, so it survives a restart.
				if (((CheckBox) v).isChecked())

				{
					m_loop = true;
				} else
					m_loop = false;
				SavePreferences();
			}
		});

		m_buttonLoopStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 leaves the other loop point unchanged, so each button sets only one end at
				// the current position.
				SetLoopStartStop(m_count, -1);
			}
		});

		m_buttonLoopStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetLoopStartStop(-1, m_count);
			}
		});

		m_buttonLoopAuto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Sets a loop 20 seconds in from each end when the song is longer than 40 seconds,
				// otherwise 1 second in; for a 200-second song that is 20 to 180, for a 30-second
				// song 1 to 29.
				if (m_musicinit) {
					double start;
					double stop;
					if (m_countmax > 40) {
						start = 20.0;
						stop = m_countmax - 20.0;
					} else {
						start = 1.0;
						stop = m_countmax - 1.0;
					}
					SetLoopStartStop(start, stop);
					SetLoop(true);
				}
			}
		});

		m_buttonReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Clears loop points, puts both sliders back to neutral 20, turns looping off and
				// drops the linked path; nothing is written to the database until Save.
				SetLoopStartStop(0.0, 0.0);
				SetSeekbarBpm(20);
				SetSeekbarPitch(20);
				SetLoop(false);
				m_marrypath = "";
			}
		});

		m_buttonMarry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Opens CPopupMarry with the current linked path under "para1"; its result arrives
				// in onActivityResult as request 73.
				if (m_songpath.length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("para1", m_marrypath);
					Intent newIntent = new Intent(getApplicationContext(),
							CPopupMarry.class);
					newIntent.putExtras(bundle);
					startActivityForResult(newIntent, 73);
				}
			}
		});

		m_buttonQueue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Arms queue selection; the next valid music tap fills the queue instead of
				// loading.
				m_selectqueuemusic = true;
				m_buttonQueue.setImageResource(R.drawable.queued_gul);
			}
		});

		m_buttonQueuePlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Pauses any playing song, loads and starts the queued one, then empties the queue
				// so the button does nothing until another song is queued.
				if ((m_queuepath.length() > 0 && m_queuename.length() > 0)) {
					if (m_musicinit && m_musicplaying) {
						BASS.BASS_ChannelPause(m_chan);
						m_musicplaying = false;
					}
					InitMusic(m_queuename, m_queuepath);
					PlayMusic();
					m_queuename = "";
					m_queuepath = "";
					m_txtQueue.setText("No queued music");
				}
			}
		});

		m_buttonMusicDB1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				LoadMusicDB1("");
			}
		});

		m_buttonMusicDB2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				LoadMusicDB2("");
			}
		});

		m_buttonSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Toggles between the two list panes and the WebView. Going back to the lists, the
				// lyrics icon shows whether a lyrics URL was found; showing the WebView with no
				// URL loads the bundled page.
				if (m_lyricsvisible) {
					if (m_lyricsurl.length() > 0)
						m_buttonSwitch.setImageResource(R.drawable.lyrics_gul);
					else
						m_buttonSwitch.setImageResource(R.drawable.lyrics_vit);
					m_lyricsview.setVisibility(View.GONE);
					m_listView1.setVisibility(View.VISIBLE);
					m_listView2.setVisibility(View.VISIBLE);
					m_lyricsvisible = false;
				} else {
					m_buttonSwitch.setImageResource(R.drawable.music_vit);
					m_listView1.setVisibility(View.GONE);
					m_listView2.setVisibility(View.GONE);
					m_lyricsview.setVisibility(View.VISIBLE);
					m_lyricsvisible = true;
					if (m_lyricsurl.length() == 0)
						m_lyricsview.loadData(GetSqViewFile(), "text/html",
								"utf-8");
				}
			}
		});

		m_buttonMusicPlaylist1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// In member mode the button returns to the playlist names; otherwise it requeries
				// playlists, clamps the saved index to the count and reopens that playlist's
				// members if one is valid.
				if (m_listcontent1 == 3) {
					m_playlistid1 = -1;
					Loadplaylist1("");
				} else {
					Uri playlist_uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
					if (m_cursor1 != null)
						m_cursor1.close();
					m_cursor1 = getContentResolver().query(playlist_uri, STAR, null, null, "name ASC");
					int count = m_cursor1.getCount();
					if (m_playlistid1 >= count)
						m_playlistid1 = count - 1;
					Loadplaylist1("");
					if (m_playlistid1 > -1)
						LoadPlaylistitems1(m_playlistid1);
				}

			}
		});

		m_buttonMusicPlaylist2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (m_listcontent2 == 3) {
					m_playlistid2 = -1;
					Loadplaylist2("");
				} else {
					Uri playlist_uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
					if (m_cursor2 != null)
						m_cursor2.close();
					m_cursor2 = getContentResolver().query(playlist_uri, STAR,
							null, null, "name ASC");
					int count = m_cursor2.getCount();
					if (m_playlistid2 >= count)
						m_playlistid2 = count - 1;
					Loadplaylist2("");
					if (m_playlistid2 > -1)
						LoadPlaylistitems2(m_playlistid2);
				}

			}
		});

		// The WebView starts hidden, and the ticker thread starts last so its first tick finds
		// every field above set.
		m_lyricsview.setVisibility(View.GONE);
		m_thread = new Thread(this);
		m_thread.start();
	}


	/**
	 * Lists audio files whose path contains the search text, sorted by display name. The
	 * projection order _ID, DATA, DISPLAY_NAME, DURATION is what MusicAdapter1 relies on when it
	 * reads columns 2 and 3.
	 */
	public void LoadMusicDB1(String search) {
		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION, };
		System.gc();
		String selection = MediaStore.Audio.Media.DATA + " like ? ";
		// Wrapping in % makes LIKE match anywhere in the path; an empty search becomes "%%" and
		// matches every file.
		search = "%" + search + "%";
		String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";

		// Highlights the database button and dims the playlist button to show the pane's mode.
		m_buttonMusicDB1.setImageResource(R.drawable.database_gul);
		m_buttonMusicPlaylist1.setImageResource(R.drawable.playlist_vit);
		m_listcontent1 = 1;
		m_count_musiclist1 = 0;
		m_music_column_index1 = 0;
		if (m_cursor1 != null)
			m_cursor1.close();
		m_cursor1 = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				selection, new String[] { search }, sortOrder);
		m_count_musiclist1 = m_cursor1.getCount();

		// Persists the new pane mode before the list is rebuilt.
		SavePreferences();
		// The adapter is replaced only when rows exist. Adapters read the count and cursor fields
		// live, so an older adapter also sees the new values once it is told they changed.
		if (m_count_musiclist1 > 0)
			m_listView1.setAdapter(new MusicAdapter1(getApplicationContext()));
		else if (m_listView1.getAdapter() != null)
			((BaseAdapter) m_listView1.getAdapter()).notifyDataSetChanged();
		m_listView1.setOnItemClickListener(musicgridlistener1);

	}

	/**
	 * Second-pane copy of LoadMusicDB1, with the same projection order relied on by MusicAdapter2.
	 */
	public void LoadMusicDB2(String search) {

		String[] projection = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION, };
		System.gc();
		String selection = MediaStore.Audio.Media.DATA + " like ? ";
		search = "%" + search + "%";
		String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";

		m_buttonMusicDB2.setImageResource(R.drawable.database_gul);
		m_buttonMusicPlaylist2.setImageResource(R.drawable.playlist_vit);
		m_listcontent2 = 1;
		m_count_musiclist2 = 0;
		m_music_column_index2 = 0;
		if (m_cursor2 != null)
			m_cursor2.close();
		m_cursor2 = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				selection, new String[] { search }, sortOrder);
		m_count_musiclist2 = m_cursor2.getCount();

		SavePreferences();
		if (m_count_musiclist2 > 0)
			m_listView2.setAdapter(new MusicAdapter2(getApplicationContext()));
		else if (m_listView2.getAdapter() != null)
			((BaseAdapter) m_listView2.getAdapter()).notifyDataSetChanged();
		m_listView2.setOnItemClickListener(musicgridlistener2);
	}

	/**
	 * Accepts only names CMyFunc.IsMusicFile approves. In queue mode it stores the file and
	 * disarms queuing; otherwise it pauses any playing stream and loads the new file, whose
	 * ReleaseAll frees the old stream.
	 */
	public void InitFromMusicList(String name, String path) {
		if (CMyFunc.IsMusicFile(name)) {
			if (m_selectqueuemusic) {
				m_queuepath = path;
				m_queuename = name;
				m_txtQueue.setText(m_queuename);
				m_selectqueuemusic = false;
				m_buttonQueue.setImageResource(R.drawable.queued_vit);
			} else {
				if (m_musicinit && m_musicplaying) {

					BASS.BASS_ChannelPause(m_chan);
				}
				InitMusic(name, path);
			}
		} else
			ToastMsg("Invalid fileextension");
	}

	/**
	 * Shows all playlists sorted by name, the same order onCreate and the playlist button use, so
	 * a saved row position picks the same playlist.
	 */
	public void Loadplaylist1(String search) {

		m_buttonMusicDB1.setImageResource(R.drawable.database_vit);
		m_buttonMusicPlaylist1.setImageResource(R.drawable.playlist_gul);
		m_listcontent1 = 2;
		m_showplaylist1 = false;
		Uri playlist_uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		if (m_cursor1 != null)
			m_cursor1.close();
		m_cursor1 = getContentResolver().query(playlist_uri, STAR, null, null, "name ASC");
		m_count_musiclist1 = m_cursor1.getCount();
		SavePreferences();
		if (m_count_musiclist1 > 0)
			m_listView1.setAdapter(new MusicAdapterPL1(getApplicationContext()));
		else if (m_listView1.getAdapter() != null)
			((BaseAdapter) m_listView1.getAdapter()).notifyDataSetChanged();
		m_listView1.setOnItemClickListener(musicgridlistenerPL1);
	}

	public void Loadplaylist2(String search) {

		m_buttonMusicDB2.setImageResource(R.drawable.database_vit);
		m_buttonMusicPlaylist2.setImageResource(R.drawable.playlist_gul);
		m_listcontent2 = 2;
		m_showplaylist2 = false;
		Uri playlist_uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		if (m_cursor2 != null)
			m_cursor2.close();
		m_cursor2 = getContentResolver().query(playlist_uri, STAR, null, null,
				"name ASC");
		m_count_musiclist2 = m_cursor2.getCount();
		SavePreferences();
		if (m_count_musiclist2 > 0)
			m_listView2.setAdapter(new MusicAdapterPL2(getApplicationContext()));
		else if (m_listView2.getAdapter() != null)
			((BaseAdapter) m_listView2.getAdapter()).notifyDataSetChanged();
		m_listView2.setOnItemClickListener(musicgridlistenerPL2);
	}

	/**
	 * id is a row position in the playlist-name cursor, so m_cursor1 must hold those rows when
	 * this is called. The first column of that row supplies the playlist id for the members URI,
	 * then the cursor is closed and replaced by the member rows.
	 */
	public void LoadPlaylistitems1(int id) {

		m_buttonMusicDB1.setImageResource(R.drawable.database_vit);
		m_buttonMusicPlaylist1.setImageResource(R.drawable.playlist_gul);
		m_listcontent1 = 3;
		m_playlistid1 = id;
		m_showplaylist1 = true;
		m_cursor1.moveToPosition(id);

		Uri membersUri = MediaStore.Audio.Playlists.Members
				.getContentUri("external", m_cursor1.getInt(0));
		m_cursor1.close();
		m_cursor1 = getContentResolver().query(membersUri, STAR, null, null,
				null);
		m_count_musiclist1 = m_cursor1.getCount();
		SavePreferences();
		if (m_count_musiclist1 > 0)
			m_listView1.setAdapter(new MusicAdapterPL1(getApplicationContext()));
		else if (m_listView1.getAdapter() != null)
			((BaseAdapter) m_listView1.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Second-pane copy of LoadPlaylistitems1; m_cursor2 must hold playlist-name rows on entry.
	 */
	public void LoadPlaylistitems2(int id) {

		m_buttonMusicDB2.setImageResource(R.drawable.database_vit);
		m_buttonMusicPlaylist2.setImageResource(R.drawable.playlist_gul);
		m_listcontent2 = 3;
		m_playlistid2 = id;
		m_showplaylist2 = true;
		m_cursor2.moveToPosition(id);
		Uri membersUri = MediaStore.Audio.Playlists.Members
				.getContentUri("external", m_cursor2.getInt(0));
		m_cursor2.close();
		m_cursor2 = getContentResolver().query(membersUri, STAR, null, null, null);
		m_count_musiclist2 = m_cursor2.getCount();
		SavePreferences();
		if (m_count_musiclist2 > 0)
			m_listView2.setAdapter(new MusicAdapterPL2(getApplicationContext()));
		else if (m_listView2.getAdapter() != null)
			((BaseAdapter) m_listView2.getAdapter()).notifyDataSetChanged();
	}

	// messages
	public void ToastMsg(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Request code 69 (options) and 81 (database popup) are matched in onActivityResult; help
	 * opens a web page in an external viewer, and exit finishes the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bResult = true;
		switch (item.getItemId()) {
		case R.id.options:
			startActivityForResult(new Intent(this, Prefs.class), 69);
			break;
		case R.id.database:
			startActivityForResult(new Intent(this, CPopupDB.class), 81);
			break;
		case R.id.help:
			String url = "http://www.cuesheets.example/androidhelp.htm";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.about:
			startActivity(new Intent(this, CPopup.class));
			break;
		case R.id.exit:
			finish();
			break;
		default:
			bResult = false;
			break;
		}
		return bResult;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	//Checks whether the SDcard can be used
	public static Boolean comprobarSDCard(Context mContext) {
		// Returns true for mounted, read-only and any state not listed below, and false after a
		// long toast for the listed failure states.
		Boolean bResult = false;//Returned value
		//Obtain the SDCard state
		String auxSDCardStatus = Environment.getExternalStorageState();
		//verify SDCard states
		if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED))
			bResult =true;//on
		else if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			Toast.makeText(
					mContext,
					"Warning, the SDCard it's only in read mode.\n"+ "this does not result in malfunction of the read aplication",
					Toast.LENGTH_LONG).show();
			bResult =true;//on (read-only).
		}
		else if (auxSDCardStatus.equals(Environment.MEDIA_NOFS)){
			Toast.makeText(
					mContext,
					"Error, the SDCard can be used, it has not a corret format or is not formated.",
					Toast.LENGTH_LONG).show();
			bResult =false;//off
		}
		else if (auxSDCardStatus.equals(Environment.MEDIA_REMOVED)){
			Toast.makeText(
					mContext,
					"Error, the SDCard is not found, to use the reader you need insert a SDCard on the "+
							"device.", Toast.LENGTH_LONG).show();
			bResult =false;//off
		}
		else if (auxSDCardStatus.equals(Environment.MEDIA_SHARED)){
			Toast.makeText(
					mContext,
					"Error, the SDCard is not mounted beacuse is using connected by USB. Plug out and "+
							"try again.", Toast.LENGTH_LONG).show();
			bResult =false;//off
		}
		else if (auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTABLE)){
			Toast.makeText(
					mContext,
					"Error, the SDCard cant be mounted.\n"+
							"The may be happend when the SDCard is corrupted or crashed.",
					Toast.LENGTH_LONG).show();
			bResult =false;//off
		}
		else if (auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTED)){
			Toast.makeText(
					mContext,
					"Error, the SDCArd is on the device but is not mounted."+
							"Mount it before use the app.",
					Toast.LENGTH_LONG).show();
			bResult =false;//off
		}
		else
			bResult =true;//other states are treated as usable
		return bResult;
	}

	//Export
	String ExportFile(String sFileName, String sBody){
		// Returns an empty string on success and the exception's message on failure, so callers
		// test the length for success.
		String strError = ""; // no error
		FileOutputStream fOut = null;
		try{
			//create the file
			File myFile = new File(sFileName);
			myFile.createNewFile();
			//write to the file
			fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
			myOutWriter.append(sBody);
			//close
			myOutWriter.close();
			fOut.close();
		}
		catch(Exception e){
			e.printStackTrace();
			strError = e.getMessage();
		}
		finally{
			// Closes the stream again when an exception skipped the closes above.
			try{ if (fOut != null) fOut.close(); } catch(IOException e){}
		}
		return strError; // Return an error message
	}

	//Import
	String ImportFile(String sFileName){
		// Returns the file's text with every line ending in "\n"; a missing or empty file yields
		// an empty string, which ImportDatabase treats as failure.
		String aBuffer = "";
		FileInputStream fIn = null;
		try{
			File myFile = new File(sFileName);
			//reading the file
			fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			//Read all the lines of the file to the string
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n"	;
			}

			//we close the file
			myReader.close();

		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{ if (fIn != null) fIn.close(); } catch(IOException e){}
		}
		return aBuffer; //will return a string
	}
	///////////////////////////////////////////////////////////////////////////////////////

	void CreateDatabase() {

		m_db.createDataBase();

		// "test" is the default returned when the key is absent, so it marks a first launch and
		// triggers the default preferences.
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		String musicpath = mySharedPreferences.getString("musicdirpath",
				"test");
		if (musicpath.equals("test"))
			DefaultPreferences();

	}

	/**
	 * Stores the current slider positions, loop points and linked path under the song's path.
	 */
	void InsertMusicDb() {
		if (m_songpath.length() > 0)
			m_db.InsertMusicDb(m_songpath, 0, m_pitch, m_bpm, m_loopstart,
					m_loopstop, m_marrypath);
	}

	/**
	 * Recreates the tables and rewrites default preferences; it runs only after the user confirms
	 * in the dialog.
	 */
	void RestoreDatabase() {
		m_db.ReCreateTables();
		DefaultPreferences();
		ToastMsg("The database is restored");
	}

	void CleanDatabase() {
		m_db.CleanDb();
		ToastMsg("The database is cleaned");
	}

	/**
	 * The storage check only shows warnings; the export runs whatever its result.
	 */
	void ExportDatabase() {
		// shows a warning if the SDCard is not usable
		comprobarSDCard(this);
		String res = m_db.ExportDb();
		res = ExportFile(Environment.getExternalStorageDirectory().getPath()+"/sqviewdb.txt", res);
		if (res.length() == 0)
			ToastMsg("The database is exported to " + Environment.getExternalStorageDirectory().getPath()+"/sqviewdb.txt");
		else
			ToastMsg(res);
	}

	void ImportDatabase() {
		String res = ImportFile(Environment.getExternalStorageDirectory().getPath()+"/sqviewdb.txt");
		if (res.length() > 0){
			m_db.ImportDb(res);
			ToastMsg("The database is imported from"+Environment.getExternalStorageDirectory().getPath()+"/sqviewdb.txt");
		}else
			ToastMsg("Can not import from "+Environment.getExternalStorageDirectory().getPath()+"/sqviewdb.txt");

	}

	/**
	 * Reads the saved record for the current song: index 1 is pitch, 2 tempo, 3 and 4 the loop
	 * points, 5 the linked path. A parse failure skips the fields not yet set. A 0 slider value,
	 * such as the one ReleaseAll leaves, becomes neutral 20.
	 */
	void GetMusicDb() {
		String[] ar = m_db.GetMusicDbValues(m_songpath);
		try {
			m_pitch = Integer.parseInt(ar[1]);
			m_bpm = Integer.parseInt(ar[2]);
			SetLoopStartStop(Double.parseDouble(ar[3]),Double.parseDouble(ar[4]));
		} catch (NumberFormatException nfe) {
		}
		m_marrypath = ar[5];
		m_marrypath = CMyFunc.ReverseReplaceChar(m_marrypath);
		if (m_bpm == 0)
			m_bpm = 20;
		if (m_pitch == 0)
			m_pitch = 20;
	}

	// //////// Set All Preferences /////////////////////////////////

	private void DefaultPreferences() {
		// first time ??
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


		// Writes first-run defaults; setting musicdirpath also stops CreateDatabase from treating
		// later launches as a first run.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("Cuesheetonlylyrics", false);
		editor.putBoolean("musicloop", false);
		editor.putBoolean("timeronplay", false);
		editor.putBoolean("maxvolume", false);
		editor.putBoolean("noorientation", false);
		editor.putString("filenameformat", "0");
		editor.putString("lyricsnaming", "0");
		editor.putString("musicdirpath", Environment
				.getExternalStorageDirectory().getPath());
		editor.putString("playlistpath", "");
		editor.putString("lyricpath", "");
		editor.commit();
	}

	// Save Preferences
	protected void SavePreferences() {
		// Saves only the loop flag and each pane's mode and playlist index; it is called whenever
		// a pane changes so a restart restores the lists.
		SharedPreferences mySharedPreferences  = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("musicloop", m_loop);
		editor.putInt("playlistid1", m_playlistid1);
		editor.putInt("playlistid2", m_playlistid2);
		editor.putInt("listcontent1", m_listcontent1);
		editor.putInt("listcontent2", m_listcontent2);
		editor.commit();
	}

	// load all preferences
	public void LoadPreferences() {

		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		m_lyricsshort = mySharedPreferences.getBoolean("Cuesheetonlylyrics",false);
		m_loop = mySharedPreferences.getBoolean("musicloop", false);
		m_maxvolumeonstart = mySharedPreferences.getBoolean("maxvolume", false);
		m_noorientation = mySharedPreferences.getBoolean("noorientation", false);
		m_playlistid1 = mySharedPreferences.getInt("playlistid1", -1);
		m_playlistid2 = mySharedPreferences.getInt("playlistid2", -1);
		m_listcontent1 = mySharedPreferences.getInt("listcontent1", 0);
		m_listcontent2 = mySharedPreferences.getInt("listcontent2", 0);

		// Any stored value other than "1" or "2" falls back to 0.
		String str = mySharedPreferences.getString("filenameformat", "0");
		if (str.equals("0"))
			m_filenameformat = 0;
		else if (str.equals("1"))
			m_filenameformat = 1;
		else if (str.equals("2"))
			m_filenameformat = 2;
		else
			m_filenameformat = 0;

		// Anything but "1" selects label matching.
		str = mySharedPreferences.getString("lyricsnaming", "0");
		if (str.equals("1"))
			m_nametype = 1;
		else
			m_nametype = 0;
		m_lyricspath = mySharedPreferences.getString("lyricpath", "");

		// 1 selects portrait. ChangeOrientation ignores any value other than 0 and 1.
		if (m_noorientation)
			ChangeOrientation(1);
		else
			ChangeOrientation(0);

	}

	// Error
	void Error(String es) {
		// Adds BASS's last error code to the message so a failing call can be told apart from the
		// toast.
		String s = String.format("%s\n(error code: %d)", es, BASS.BASS_ErrorGetCode());
		Toast toast = Toast.makeText(getApplicationContext(), s,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onDestroy() {
		// Interrupting the ticker ends its loop at the next sleep; BASS_Free then releases the
		// audio device.
		m_thread.interrupt();
		BASS.BASS_Free();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Change Orientaton
	void ChangeOrientation(int org) {
		// Only 0 and 1 have an effect: 0 lets the system choose orientation, 1 locks it to
		// portrait.
		if (org == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		if (org == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	void InitBass() {
		// Opens the default output device (-1) at 44100 Hz and, on success, sets the playback
		// buffer length to 1000 milliseconds.
		if (!BASS.BASS_Init(-1, 44100, 0))
			Error("Can't initialize device");
		else
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_BUFFER, 1000);
	}

	/**
	 * Frees the current stream and its BPM data, then resets song fields, sliders, loop points and
	 * labels so the next InitMusic starts clean. m_musicinit is left as it was.
	 */
	void ReleaseAll() {
		m_songname = "";
		m_songpath = "";
		m_marrypath = "";
		m_orgBPM = 0.0f;
		m_bpm = 0;
		m_pitch = 0;
		BASS.BASS_StreamFree(m_chan);
		BASS_FX.BASS_FX_BPM_Free(m_chan);
		BASS_FX.BASS_FX_BPM_BeatFree(m_chan);
		m_chan = 0;
		m_timer = 0;
		m_countfade = 0.0;
		m_countmax = 0.0;
		m_buttonPlay.setImageResource(R.drawable.play_vit);
		SetMusicPos(0.0);
		SetLoopStartStop(0.0, 0.0); // reset loop
		SetSeekbarBpm(20);
		SetSeekbarPitch(20);
		m_SeekBarPlay.setMax(0);
		m_lyricsurl = "";
		m_musicplaying = false;
		m_txtLength.setText("0:00");
		if (m_lyricsvisible)
			m_buttonSwitch.setImageResource(R.drawable.music_vit);
		else
			m_buttonSwitch.setImageResource(R.drawable.lyrics_vit);
	}

	void MaxVolume() {
		// Raises the media stream to its maximum volume with no UI flag; onCreate calls it only
		// when the maxvolume preference is set.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	void InitMusic(String songname, String songpath) {
		ReleaseAll();
		m_songname = songname;
		m_songpath = songpath;

		{
			String temp = CMyFunc.GetFileExtension(songname);

			// The extension is compared with upper-case names; each format opens a decoding-only
			// stream, and an unknown extension leaves m_chan at 0.
			if (temp.equals("MP3") || temp.equals("WAV") || temp.equals("OGG")
					|| temp.equals("AIFF") || temp.equals("AIF")) {
				m_chan = BASS.BASS_StreamCreateFile(songpath, 0L, 0L,
						BASS.BASS_STREAM_DECODE);
			} else if (temp.equals("MID") || temp.equals("MIDI")) {
				m_chan = BASSMIDI.BASS_MIDI_StreamCreateFile(songpath, 0L, 0L,
						BASS.BASS_STREAM_DECODE, 44100);
			} else if (temp.equals("FLAC")) {
				m_chan = BASSFLAC.BASS_FLAC_StreamCreateFile(songpath, 0L, 0L,
						BASS.BASS_STREAM_DECODE);
			} else if (temp.equals("MP4") || temp.equals("M4A")) {
				m_chan = BASS_AAC.BASS_MP4_StreamCreateFile(songpath, 0L, 0L,
						BASS.BASS_STREAM_DECODE);
			} else if (temp.equals("AAC")) {
				m_chan = BASS_AAC.BASS_AAC_StreamCreateFile(songpath, 0L, 0L,
						BASS.BASS_STREAM_DECODE);
			}
		}

		if (m_chan == 0)
			Error("Can't play the file");
		// Wraps the decoding stream in a playable tempo stream; FREESOURCE makes freeing the tempo
		// stream also free the source.
		m_chan = BASS_FX.BASS_FX_TempoCreate(m_chan,
                BASS_FX.BASS_FX_FREESOURCE);

		if (m_chan == 0)
			Error("Can't play the file");
		else {
			int r = 0;
			// we have created the stream,but to get the bpm value we create
			// a decoding stream and send it to do BPM detection.
			// A second decoding stream on the same file is used only for BPM detection, so the
			// playback stream's position is not disturbed.
			int bpmHandle = BASS.BASS_StreamCreateFile(songpath, 0L, 0L, BASS.BASS_STREAM_DECODE);

			// we send the decoding or source stream to do the BPM detection
			m_orgBPM = BASS_FX.BASS_FX_BPM_DecodeGet(bpmHandle, 60,90, 0,BASS_FX.BASS_FX_BPM_MULT2,BPMSync, r);
			BASS.BASS_StreamFree(bpmHandle);
			//No bpm set
			if(m_orgBPM < 0)
				m_orgBPM = 127;
			
			// Converts the byte length to seconds and truncates it, so 215.7 seconds gives a
			// maximum of 215 for the seek bar.
			m_countmax = BASS.BASS_ChannelBytes2Seconds(m_chan,
					BASS.BASS_ChannelGetLength(m_chan, BASS.BASS_POS_BYTE));
			m_countmax = (int) m_countmax;
			m_SeekBarPlay.setMax((int) m_countmax);
			m_musicinit = true;
			m_txtLength.setText(CMyFunc.GetTimeStr((int) m_countmax));
			m_txtCurrent.setText(m_songname);
			// Saved settings are read before the sliders are applied to the new channel, and
			// lyrics are searched last because the search needs the linked path from the record.
			GetMusicDb();
			SetSeekbarBpm(m_bpm);
			SetSeekbarPitch(m_pitch);
			SearchForLyrics();
		}
	}

	void PlayMusic() {
		if (m_musicinit) {
			// Toggles between pause and play; ChannelPlay with restart false resumes from the
			// current position.
			if (m_musicplaying) {
				BASS.BASS_ChannelPause(m_chan);
				m_musicplaying = false;
				m_buttonPlay.setImageResource(R.drawable.play_vit);
			} else {

				// restore the volume after a fade
				BASS.BASS_ChannelSetAttribute(m_chan, BASS.BASS_ATTRIB_VOL,1.0f);
				BASS.BASS_ChannelPlay(m_chan, false);
				m_musicplaying = true;
				m_buttonPlay.setImageResource(R.drawable.pause_vit);
			}
		}
	}

	/**
	 * Keeps the checkbox and the flag in step; unlike a checkbox tap, it does not save
	 * preferences.
	 */
	void SetLoop(Boolean loop) {
		if (loop) {
			m_checkboxLoop.setChecked(true);
			m_loop = true;
		} else {
			m_checkboxLoop.setChecked(false);
			m_loop = false;
		}
	}

	// Set Loop
	void SetLoopStartStop(double start, double stop) {
		// -1 means "leave unchanged": (12.4, -1) sets only the start, and the label gets the
		// whole-second value 12.
		if (start > -1) {
			m_loopstart = start;
			m_txtLoopStart.setText(CMyFunc.GetTimeStr((int) m_loopstart));
		}
		if (stop > -1) {
			m_loopstop = stop;
			m_txtLoopStop.setText(CMyFunc.GetTimeStr((int) m_loopstop));
		}
	}

	// Set Music PlayPosition
	void SetMusicPos(double current) {
		// Converts seconds to a byte offset on the tempo stream and moves both the seek bar and
		// the time label; it does nothing until a song is loaded.
		if (m_musicinit) {
			m_count = current;
			m_SeekBarPlay.setProgress((int) m_count);
			m_txtPlaytime.setText(CMyFunc.GetTimeStr((int) m_count));
			BASS.BASS_ChannelSetPosition(m_chan, BASS.BASS_ChannelSeconds2Bytes(m_chan, m_count), BASS.BASS_POS_BYTE);
		}
	}

	void Fade() {
		// Slides the volume to 0 over 3000 ms and marks the whole second 3 ahead; at 100.6 seconds
		// the mark is 103, and the handler pauses once the position passes it.
		BASS.BASS_ChannelSlideAttribute(m_chan, BASS.BASS_ATTRIB_VOL, 0.0f,3000);
		m_countfade = (int) m_count + 3;
	}

	void StopAfterFade() {

		// Clears the fade mark so the handler stops calling this; PlayMusic then toggles a playing
		// stream to paused.
		m_countfade = 0.0;
		if (m_musicplaying)
			PlayMusic();
	}

	/**
	 * Maps slider positions 0 to 40 linearly onto -10 to +10 in steps of 0.5, with 20 giving 0;
	 * for example 26 gives 3.0 and 17 gives -1.5. Values outside 0 to 40 return 0.
	 */
	float GetBpm(int value) {

		float bpm = 0;
		switch (value) {
		case 0:
			bpm = -10;
			break;
		case 1:
			bpm = -9.5f;
			break;
		case 2:
			bpm = -9;
			break;
		case 3:
			bpm = -8.5f;
			break;
		case 4:
			bpm = -8;
			break;
		case 5:
			bpm = -7.5f;
			break;
		case 6:
			bpm = -7;
			break;
		case 7:
			bpm = -6.5f;
			break;
		case 8:
			bpm = -6;
			break;
		case 9:
			bpm = -5.5f;
			break;
		case 10:
			bpm = -5;
			break;
		case 11:
			bpm = -4.5f;
			break;
		case 12:
			bpm = -4;
			break;
		case 13:
			bpm = -3.5f;
			break;
		case 14:
			bpm = -3;
			break;
		case 15:
			bpm = -2.5f;
			break;
		case 16:
			bpm = -2;
			break;
		case 17:
			bpm = -1.5f;
			break;
		case 18:
			bpm = -1;
			break;
		case 19:
			bpm = -0.5f;
			break;
		case 20:
			bpm = 0.0f;
			break;
		case 21:
			bpm = 0.5f;
			break;
		case 22:
			bpm = 1.0f;
			break;
		case 23:
			bpm = 1.5f;
			break;
		case 24:
			bpm = 2.0f;
			break;
		case 25:
			bpm = 2.5f;
			break;
		case 26:
			bpm = 3.0f;
			break;
		case 27:
			bpm = 3.5f;
			break;
		case 28:
			bpm = 4;
			break;
		case 29:
			bpm = 4.5f;
			break;
		case 30:
			bpm = 5;
			break;
		case 31:
			bpm = 5.5f;
			break;
		case 32:
			bpm = 6;
			break;
		case 33:
			bpm = 6.5f;
			break;
		case 34:
			bpm = 7;
			break;
		case 35:
			bpm = 7.5f;
			break;
		case 36:
			bpm = 8;
			break;
		case 37:
			bpm = 8.5f;
			break;
		case 38:
			bpm = 9;
			break;
		case 39:
			bpm = 9.5f;
			break;
		case 40:
			bpm = 10;
			break;
		}
		return bpm;
	}

	// Slide Slidebar BPM
	void SetSeekbarBpm(int current) {

		// The same mapped value drives the tempo attribute; the label shows m_orgBPM times the
		// rate ratio the tempo stream reports, so a ratio of 1.05 on 120 displays 126.
		m_bpm = current;
		m_SeekBarBpm.setProgress(current);

		BASS.BASS_ChannelSetAttribute(m_chan, BASS_FX.BASS_ATTRIB_TEMPO,
                GetBpm(m_bpm));

		float fbpm = m_orgBPM * BASS_FX.BASS_FX_TempoGetRateRatio(m_chan);
		DecimalFormat dec = new DecimalFormat("###.#");
		m_txtBpm.setText(dec.format(fbpm));
	}

	// Slide Slidebar PITCH
	void SetSeekbarPitch(int current) {

		// Applies the mapped value as the pitch attribute and shows it with up to two decimals, so
		// slider 17 displays -1.5.
		m_pitch = current;
		m_SeekBarPitch.setProgress(current);

		BASS.BASS_ChannelSetAttribute(m_chan, BASS_FX.BASS_ATTRIB_TEMPO_PITCH,
				GetBpm(m_pitch));
		DecimalFormat dec = new DecimalFormat("###.##");
		m_txtPitch.setText(dec.format(GetBpm(m_pitch)));
	}

	
	/**
	 * Tries lyrics sources in order: linked path, an HTML file beside the song, the lyrics folder,
	 * then a built search URL. The switch icon is updated only for the sources found before the
	 * URL is built, and the WebView loads whichever URL results.
	 */
	void SearchForLyrics(){
		if(m_marrypath.length()>0)
			SearchLyricsMarry();
		
		if(m_lyricsurl.length()==0)
			SerachSameLyricsDir();
			
		if(m_lyricsurl.length()==0)				
			m_lyricsurl = SerachLyricsDir();
			
		if(m_lyricsurl.length()>0)
		{
			if(m_lyricsvisible)
				m_buttonSwitch.setImageResource(R.drawable.music_vit);
			else 
				m_buttonSwitch.setImageResource(R.drawable.lyrics_gul);
		}
		if(m_lyricsurl.length()==0)
			SerachLyricsURL();
		
		if(m_lyricsurl.length()>0)
			m_lyricsview.loadUrl(m_lyricsurl);
		else
			m_lyricsview.loadData(GetSqViewFile(), "text/html", "utf-8");
	}
	
	
	
	void SearchLyricsMarry()
	{
		String sub="";
		String sub1="";
		if(m_marrypath.length()>7)
		{
			sub = m_marrypath.substring(0,4);
			sub1 = m_marrypath.substring(0,7);
		}
		if(sub.equals("http")||sub1.equals("file://"))
			m_lyricsurl = m_marrypath;
		else
			if(m_lyricsshort)
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
					+ m_marrypath + "&searchtype="+5;			
			else 
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
					+ m_marrypath + "&searchtype="+3;
	}
	
	void SerachSameLyricsDir() {

		int i = 0;
		// Cutting the song name off the path leaves its folder; for "/sdcard/Music/a.mp3" named
		// "a.mp3" that is "/sdcard/Music/".
		String pathdir = m_songpath.substring(0,m_songpath.length()-m_songname.length());
		// Drops as many trailing characters as the song's extension has; each sibling path is cut
		// the same way before comparing.
		String musicpath = m_songpath.substring(0,m_songpath.length()-CMyFunc.GetFileExtension(m_songpath).length());
		File currentDir = new File(pathdir);
		if(pathdir.length()>0){
		File[] dirs = currentDir.listFiles();

		try {
			for (File ff : dirs) {
				if (!ff.isDirectory())
				{
					String theext = CMyFunc.GetFileExtension(ff.getPath());
					String getpath = ff.getPath();
					// An HTML, HTM or MHT file matches when its cut path equals the song's, so it
					// shares the song's base name; the last match in listing order wins, and
					// failures such as a null listing are swallowed.
					if(	(theext.equals("HTML")||theext.equals("HTM")||theext.equals("MHT")) && 
						(getpath.substring(0,getpath.length()-CMyFunc.GetFileExtension(getpath).length()).equals(musicpath)))
							m_lyricsurl = "file://" + ff.getPath();
				}
			}
		} catch(Exception ex){}

		}
	}
	
	String SerachLyricsDir() {

		String thepath = "";
		String label = CMyFunc.GetLabelIfAny(m_songname);
		String title = CMyFunc.GetTitleIfAny(m_songname);

		File currentDir = new File(m_lyricspath);
		if(m_lyricspath.length()>0){
		File[] dirs = currentDir.listFiles();

		try {
			for (File ff : dirs) {
				if (!ff.isDirectory())
				{
					String theext = CMyFunc.GetFileExtension(ff.getPath());
					String lyricstitle = CMyFunc.GetTitleIfAny(ff.getName());
					String lyricslabel = CMyFunc.GetLabelIfAny(ff.getName());
					if(m_nametype==0 && label.equals(lyricslabel) && 
							(theext.equals("HTML")||theext.equals("HTM")||theext.equals("MHT")))
					{
						thepath = "file://" + ff.getPath();
					}
					else if(m_nametype==1 && title.equals(lyricstitle) && 
							(theext.equals("HTML")||theext.equals("HTM")||theext.equals("MHT")))
					{
						thepath = "file://" + ff.getPath();
					}
				}
			}
		} catch(Exception ex){}
		}
		return thepath;
	}

	/**
	 * Builds the search URL from the song name. Format 1 swaps label and title, format 2 uses the
	 * plain file name for both, and both are URI-encoded. The search type depends on the
	 * short-lyrics preference and the name type: 5, 6 or 7 when short, otherwise 3, 1 or 2.
	 */
	void SerachLyricsURL() {
		String label = CMyFunc.GetLabelIfAny(m_songname);
		String title = CMyFunc.GetTitleIfAny(m_songname);
		if (m_filenameformat == 1) {
			title = CMyFunc.GetLabelIfAny(m_songname);
			label = CMyFunc.GetTitleIfAny(m_songname);
		} else if(m_filenameformat == 2){
			label = CMyFunc.GetFileName(m_songname);
			title = CMyFunc.GetFileName(m_songname);
		}
		label = Uri.encode(label);
		title = Uri.encode(title);

		if (m_lyricsshort) {
			if (m_nametype == 0) 	// the same as file
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
						+ label + "&searchtype=" + 5;
			else if (m_nametype == 1) // the same as song
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
						+ title + "&searchtype=" + 6;
			else // otherwise
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
						+ Uri.encode(CMyFunc.GetFileName(m_songname)) + "&searchtype=" + 7;
		} else {
			if (m_nametype == 0) // the same as file
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
						+ label + "&searchtype=" + 3;
			else if (m_nametype == 1) 	// the same as song
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
						+ title + "&searchtype=" + 1;
			else // otherwise
				m_lyricsurl = "http://www.cuesheets.example/getcuesheet.php?search="
						+ Uri.encode(CMyFunc.GetFileName(m_songname)) + "&searchtype=" + 2;
		}
		
	}
	
	/**
	 * Reads the bundled HTML page and joins its lines without separators; the fallback text is
	 * returned only when the stream is null.
	 */
	String GetSqViewFile(){
		String data = "File missing!";
		try {
			InputStream instream = getResources().openRawResource(R.raw.sqview);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				data = "";
				while (( line = buffreader.readLine()) != null) {
					data = data + line;
				}
				instream.close();
			}
		}     
		catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	// handle the results of the other activities
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each listener acts only on the positive button; "No" shares the listener but falls
		// through the switch, so it does nothing.
		DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					RestoreDatabase();
					break;
				}
			}
		};

		DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					CleanDatabase();
					break;
				}
			}
		};

		DialogInterface.OnClickListener dialogClickListener3 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					ExportDatabase();
					break;
				}
			}
		};

		DialogInterface.OnClickListener dialogClickListener4 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					ImportDatabase();
					break;
				}
			}
		};

		super.onActivityResult(requestCode, resultCode, data);
		// 69 returns from Prefs and reloads settings; 73 returns a new linked path and reruns the
		// lyrics search without saving; 81 returns from the database popup, whose result codes 81
		// to 84 ask for confirmation before restore, clean, export or import.
		switch (requestCode) {
		case 69:
			LoadPreferences();
			break;
		case 73:
			if (resultCode == RESULT_OK) {
				m_marrypath = data.getStringExtra("marrypath");
				SearchForLyrics();
			}
			break;
		case 81:
			if (resultCode == 81) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setMessage("Are you sure?")
						.setPositiveButton("Yes", dialogClickListener1)
						.setNegativeButton("No", dialogClickListener1).show();
			}

			else if (resultCode == 82) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage("Are you sure?")
						.setPositiveButton("Yes", dialogClickListener2)
						.setNegativeButton("No", dialogClickListener2).show();
			} else if (resultCode == 83) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage("Are you sure?")
						.setPositiveButton("Yes", dialogClickListener3)
						.setNegativeButton("No", dialogClickListener3).show();
			}
			else if (resultCode == 84) {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setMessage("Are you sure?")
						.setPositiveButton("Yes", dialogClickListener4)
						.setNegativeButton("No", dialogClickListener4).show();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Media-file rows for the first pane: column 2 (display name) on top and column 3 (duration in
	 * ms, divided by 1000) below, matching LoadMusicDB1's projection. A fresh row view is inflated
	 * on every call.
	 */
	public class MusicAdapter1 extends BaseAdapter {
		private Context mContext;

		public MusicAdapter1(Context c) {
			mContext = c;
		}

		public int getCount() {
			return m_count_musiclist1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.row, null);
			TextView tt = (TextView) view.findViewById(R.id.toptext);
			TextView bt = (TextView) view.findViewById(R.id.bottomtext);
			m_cursor1.moveToPosition(position);
			tt.setText(m_cursor1.getString(2));
			String id = "Length: "+ CMyFunc.GetTimeStr(m_cursor1.getInt(3)/1000);
			bt.setText(id);
			return view;
		}
	}

	/**
	 * Serves both playlist views of the first pane: playlist rows show the "name" and "_id"
	 * columns, and member rows show display name and duration in seconds, depending on
	 * m_showplaylist1.
	 */
	public class MusicAdapterPL1 extends BaseAdapter {
		private Context mContext;

		public MusicAdapterPL1(Context c) {
			mContext = c;
		}

		public int getCount() {
			return m_count_musiclist1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			System.gc();
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			if (m_showplaylist1 == false) {
				view = vi.inflate(R.layout.row, null);
				TextView tt = (TextView) view.findViewById(R.id.toptext);
				TextView bt = (TextView) view.findViewById(R.id.bottomtext);
				m_cursor1.moveToPosition(position);
				tt.setText(m_cursor1.getString(m_cursor1.getColumnIndex("name")));
				String id = "ID: "+ m_cursor1.getString(m_cursor1.getColumnIndex("_id"));
				bt.setText(id);
			} else {
				view = vi.inflate(R.layout.row, null);
				TextView tt = (TextView) view.findViewById(R.id.toptext);
				TextView bt = (TextView) view.findViewById(R.id.bottomtext);
				m_music_column_index1 = m_cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
				m_cursor1.moveToPosition(position);
				String id = m_cursor1.getString(m_music_column_index1);
				m_music_column_index1 = m_cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
				m_cursor1.moveToPosition(position);
				tt.setText(id);
				id = "Length: "+ CMyFunc.GetTimeStr(m_cursor1.getInt(m_music_column_index1)/1000);
				bt.setText(id);

			}
			return view;
		}
	}

	/**
	 * Second-pane copy of MusicAdapter1, reading m_cursor2 with LoadMusicDB2's column order.
	 */
	public class MusicAdapter2 extends BaseAdapter {
		private Context mContext;

		public MusicAdapter2(Context c) {
			mContext = c;
		}

		public int getCount() {
			return m_count_musiclist2;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.row, null);
			TextView tt = (TextView) view.findViewById(R.id.toptext);
			TextView bt = (TextView) view.findViewById(R.id.bottomtext);
			m_cursor2.moveToPosition(position);
			tt.setText(m_cursor2.getString(2));
			String id = "Length: "+ CMyFunc.GetTimeStr(m_cursor2.getInt(3)/1000);
			bt.setText(id);

			return view;
		}
	}

	/**
	 * Second-pane copy of MusicAdapterPL1, switching on m_showplaylist2.
	 */
	public class MusicAdapterPL2 extends BaseAdapter {
		private Context mContext;

		public MusicAdapterPL2(Context c) {
			mContext = c;
		}

		public int getCount() {
			return m_count_musiclist2;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			System.gc();
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = null;
			if (m_showplaylist2 == false) {
				view = vi.inflate(R.layout.row, null);
				TextView tt = (TextView) view.findViewById(R.id.toptext);
				TextView bt = (TextView) view.findViewById(R.id.bottomtext);
				m_cursor2.moveToPosition(position);
				tt.setText(m_cursor2.getString(m_cursor2.getColumnIndex("name")));
				String id = "ID: "+ m_cursor2.getString(m_cursor2.getColumnIndex("_id"));
				bt.setText(id);
			} else {
				view = vi.inflate(R.layout.row, null);
				TextView tt = (TextView) view.findViewById(R.id.toptext);
				TextView bt = (TextView) view.findViewById(R.id.bottomtext);
				m_music_column_index2 = m_cursor2.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
				m_cursor2.moveToPosition(position);
				String id = m_cursor2.getString(m_music_column_index2);
				m_music_column_index2 = m_cursor2.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
				m_cursor2.moveToPosition(position);
				tt.setText(id);
				id = "Length: "+ CMyFunc.GetTimeStr(m_cursor2.getInt(m_music_column_index2)/1000);
				bt.setText(id);
			}

			return view;
		}
	}

	
	@Override
	public void run() {
		try {
			while (true) {
				Message msg = new Message();
				msg.what = 0;
				threadHandler.sendMessage(msg);
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may touch views and
	 * BASS state directly.
	 */
	private Handler threadHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Reads the position from the channel on every tick, so m_count tracks playback even
			// between seeks.
			m_count = BASS.BASS_ChannelBytes2Seconds(m_chan, BASS.BASS_ChannelGetPosition(m_chan, BASS.BASS_POS_BYTE));

			if (m_countfade < m_count && m_countfade > 0.0)
				StopAfterFade();
			// With a loop of 20 to 180, a tick at 180.5 jumps back to 20; that tick skips the
			// display update, and the next one shows the new position.
			if (m_loop && m_count > m_loopstop	&& m_loopstop > 0.0)
				SetMusicPos(m_loopstart);
			else {
				if (m_songpath.length() > 0) {
					m_SeekBarPlay.setProgress((int) m_count);
					m_txtPlaytime.setText(CMyFunc.GetTimeStr((int) m_count));
					if (m_musicplaying) {
						// Adds the tick length; after four ticks of playing the timer holds 2000
						// and shows 2 seconds.
						m_timer += 500;
						m_txtTimer.setText("Timer: " + CMyFunc.GetTimeStr(m_timer / 1000));
					}
				}
			}
		}
	};

}
