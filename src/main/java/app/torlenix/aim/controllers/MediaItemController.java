package app.torlenix.aim.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import app.torlenix.aim.R;
import app.torlenix.aim.providers.ScheduleProviderManager;

public class MediaItemController {


    //////////////////////////////// Class Variables ///////////////////////////////////
    public static final int DIALOG_FILE_PROGRESS = 100;
    private static final String TAG = "MediaItemController";
    private static MediaItemController mInstance = null;

    private Context mContext = null;
    private MediaPlayer mMediaPlayer;


    //////////////////////////////// Constructor/Initialization ///////////////////////////////////
    private MediaItemController(Context context){
        mContext = context;
    }




    ///////////////////////////// Public Methods /////////////////////////////
    public static MediaItemController getInstance(Context context){
        if(mInstance == null){
            mInstance = new MediaItemController(context);
        } else {
            // The newest screen's context, so dialogs are not built on a destroyed one
            mInstance.mContext = context;
        }
        return mInstance;
    }


    /**
     * Reuses one player: a playing one is stopped, and any is reset to idle, before a new data
     * source is set; stop() would throw after a failed start. prepare() is synchronous, so this
     * call blocks until the source is ready. Any failure is only logged.
     */
    public void startLink( String link){
        try {
            if(mMediaPlayer == null){
                mMediaPlayer = new MediaPlayer();
            } else {
                if(mMediaPlayer.isPlaying()){
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
            }
            mMediaPlayer.setDataSource(link);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch(Exception e){
            e.printStackTrace();
            Log.d(TAG, "Problem playing link: " + link);
        }
    }


    /**
     * Does nothing if no player exists or it is not currently playing.
     */
    public void pauseLink(){
        if(mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
            mMediaPlayer.pause();
        }
    }


    /**
     * Frees the player's resources. The next startLink() then creates a fresh MediaPlayer.
     */
    public void releasePlayer(){
        if(mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Queries the media content provider for the supplied link and returns the filename the provider uses for the file
     * @param link Media link
     * @return The filename as a string, or null if not found.
     */
    public String getMediaFilename(String link){
        Uri uri = ScheduleProviderManager.getInstance().getMediaContentUri();
        ContentResolver cr = mContext.getContentResolver();

        String[] fields = new String[] { "filename" };
        String selection = "link=?";
        String[] selectionArgs = new String[] { link };

        // Matches on the link column and reads only the filename column. If several rows match,
        // the first is returned.
        Cursor c = cr.query(uri, fields, selection, selectionArgs, null);
        if(c != null){
            // The cursor is closed on both paths, so none is leaked whether or not a row is found.
            if(c.moveToFirst() ){
                String id = c.getString(0);
                c.close();
                return id;
            } else {
                c.close();
            }
        }
        return null;
    }


    /**
     * Creates and shows the progress dialog used while retrieving the media file from the internal content provider.
     * @param id The id of the dialog
     * @return The Dialog Object, or null for an unknown id
     */
    public Dialog createDialog(int id){
        ProgressDialog pd = null;
        switch (id) {
            case DIALOG_FILE_PROGRESS:
                String message = mContext.getResources().getString(R.string.dlgFileProgressMessage);
                pd = new ProgressDialog(mContext);
                pd.setMessage(message);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Progress runs from 0 to 100, so callers pass a percentage to setProgress().
                pd.setMax(100);
                pd.setProgress(0);
                pd.show();
                break;
        }
        return pd;
    }

}
