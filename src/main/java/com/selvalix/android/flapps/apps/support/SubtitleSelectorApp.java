/*
 * Shows a floating file picker for subtitles by configuring a FileBrowserView with four storage
 * locations and the SRT file type. A selected file goes to the host's onFileSelected only when it
 * is an SRT file or the built config allows any file. The browser is created in getView, and the
 * context menu calls use it, so they rely on getView having run first. destroy detaches and
 * releases the host's window.
 */
package com.selvalix.android.flapps.apps.support;

import android.view.View;

import com.selvalix.android.flapps.apps.AppHost;
import com.selvalix.android.flapps.apps.filebrowser.BrowserConfig;
import com.selvalix.android.flapps.apps.filebrowser.FileBrowserView;
import com.selvalix.android.flapps.apps.filebrowser.FileSelectListener;
import com.selvalix.android.flapps.apps.filebrowser.StorageRoot;
import com.selvalix.android.flapps.apps.filebrowser.documents.FileItem;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flappsfull.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SubtitleSelectorApp extends FloatingApp {

    /**
     * Gets the chosen subtitle file and owns the window released in destroy.
     */
    private AppHost host = null;
    private FileBrowserView browser = null;
    private BrowserConfig browserConfig = null;

    public SubtitleSelectorApp(AppHost host) {
        this.host = host;
    }

    @Override
    public ContextMenu getContextMenu() {
        // Menu building and handling are both delegated to the browser built in getView.
        return browser.createContextMenu(getContext(), this, false);
    }

    @Override
    public void processContextMenu(MenuItem menuItem) {
        browser.handleMenuItem(menuItem);
    }

    @Override
    public void destroy() {
        host.getWindow().setOnCloseListener(null);
        host.getWindow().release();
    }

    @Override
    public String getCurrentDescription() {
        return getContext().getString(R.string.app_videoplayer_select_subtitles);
    }

    @Override
    public AppSettings getSettings() {
        AppSettings as = new AppSettings(200, 290, true);
        return as;
    }

    @Override
    public View getView() {

        BrowserConfig.Builder configBuilder = BrowserConfig.builder();
        configBuilder.addLocation(StorageRoot.ROOT);
        configBuilder.addLocation(StorageRoot.SD_CARD);
        configBuilder.addLocation(StorageRoot.DOWNLOADS);
        configBuilder.addLocation(StorageRoot.MOVIES);
        configBuilder.setExtensionFilter("VIDEO", true);
        configBuilder.addFileType(FileItem.FileType.OTHER_SRT);
        // The lambda is only stored here, so the parent window is looked up each time the browser
        // asks for it.
        configBuilder.setParentWindowProvider(() -> getWindow().getParentWindow());
        configBuilder.setSelectListener(new FileSelectListener() {
            @Override
            public boolean onFileSelected(@NotNull FileItem file, @NotNull List<? extends FileItem.FileType> fileType) {
                // only subtitle files, unless any file is allowed
                if(fileType.contains(FileItem.FileType.OTHER_SRT) || browserConfig.allowsAnyFile()) {
                    // Returns true only after the file is handed to the host, and false when the
                    // file is rejected.
                    host.onFileSelected(file);
                    return true;
                }

                return false;
            }
        });

        // The select listener reads browserConfig, which is safe because a selection can only
        // happen after this assignment.
        browserConfig = configBuilder.build();

        browser = new FileBrowserView(getContext(), this, browserConfig);
        return browser.createView();
    }

    @Override
    public String getOverrideBackButtonAction() {
        return "close";
    }

}
