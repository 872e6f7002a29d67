/*
 * Hosts the concentration game in a fragment and pauses or restarts it from the toolbar.
 * startGameView puts a new launcher fragment into the content frame and keeps it as the
 * interactor. The info item pauses that interactor and shows a dialog; cancelling the dialog
 * resumes the game. The refresh item swaps in a fresh launcher.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.mellavel.mvp.reader.R;
import com.mellavel.mvp.reader.ui.base.BaseActivity;
import com.mellavel.mvp.reader.ui.component.training.concentration.newConcentration.ConcentrationLauncher;

public class ConcentrationNewActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * Always the launcher created last, so pause calls reach the game that is on screen now.
     */
    private ConcentrationInteractor interactor;

    /**
     * Cancelling the info dialog resumes the game that onOptionsItemSelected paused before it
     * showed the dialog.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            interactor.setPauseStatus(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.concentration));
        setUpIconVisibility(true);
        startGameView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The game is paused first so it does not keep running behind the dialog.
        if (R.id.action_info == id) {
            interactor.setPauseStatus(true);
            showInfoDialog(R.layout.abc_info_dialog_concentration, cancelListener).show();
        } else if (R.id.action_refresh == id) {
            startGameView();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startGameView() {
        // ConcentrationLauncher implements ConcentrationInteractor, so the same object serves both
        // as the fragment and as the pause target.
        ConcentrationLauncher concentrationLauncher = (ConcentrationLauncher) ConcentrationLauncher.Companion.newInstance();
        interactor = concentrationLauncher;

        // replace removes any earlier launcher from the frame, so refresh restarts the game
        // instead of adding a second one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, concentrationLauncher)
                .commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the third menu item; getItem(2) needs at least three items in the menu.
        menu.getItem(2).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_concentration_new;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initTypeface() {

    }

    @Override
    public void exit() {
        // The exit callback behaves like the back button.
        onBackPressed();
    }

    /**
     * Lets the activity pause and resume the game without knowing its concrete type.
     */
    public interface ConcentrationInteractor {
        void setPauseStatus(boolean status);
    }
}
