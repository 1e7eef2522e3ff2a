/*
 * Displays one file as a zoomable image and offers file actions for local files. The file arrives
 * as a parcelable argument and is read once the view exists. The load overloads then dispatch on
 * its concrete type. Local files and bitmap cloud files go through a loader chain whose callbacks
 * hide the progress bar, while archive entries and other cloud files get a broken-image drawable.
 * Taps toggle full screen when the host is an ImageViewerActivity. The wallpaper action launches a
 * crop and finishes in onActivityResult, which applies the returned image.
 */
package com.jrummyapps.rootbrowser.imageviewer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdaza.root.browserfree.R;
import com.jrummyapps.android.compress.entries.ArchiveEntry;
import com.jrummyapps.android.fileproperties.activities.FilePropertiesActivity;
import com.jrummyapps.android.filepicker.FileSharer;
import com.jrummyapps.android.files.FileProxy;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.radiant.fragments.RadiantSupportFragment;
import com.jrummyapps.android.widget.cpb.CircularProgressBar;
import com.jrummyapps.android.widget.photoview.PhotoView;
import com.jrummyapps.android.widget.photoview.PhotoViewAttacher;
import com.jrummyapps.rootbrowser.cloud.CloudFile;
import com.jrummyapps.rootbrowser.operations.FileOperations;
import com.jrummyapps.rootbrowser.thumbnails.glide.decoders.audio.AudioCoverModel;
import com.jrummyapps.rootbrowser.thumbnails.glide.decoders.cloud.CloudGalleryItem;
import app.util.Logger;

import g.b.a.g_2;
import g.b.a.p.k.e.b;
import g.b.a.s.d;
import g.b.a.s.h.k_2;
import app.util.ToastUtils;
import lib.core.docs.print.PrintHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragment extends RadiantSupportFragment
    implements PhotoViewAttacher.OnViewTapListener, View.OnClickListener {

    /**
     * Ties onActivityResult back to the crop started by the wallpaper action.
     */
    static final int REQUEST_CODE_SET_WALLPAPER = 1;
    PhotoView photoView;
    CircularProgressBar progressBar;

    /**
     * Assigned from the "file" argument in onViewCreated; null until then, including for
     * getFile().
     */
    FileProxy file;

    public static ImageViewerFragment newInstance(FileProxy file) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("file", file);
        fragment.setArguments(args);
        return fragment;
    }

    public FileProxy getFile() {
        return file;
    }

    /**
     * Tries a crop activity that sets the wallpaper itself. If no app handles crop, it falls back
     * to an ACTION_ATTACH_DATA chooser, and if that also fails it shows a toast.
     */
    private void launchCropIntent(LocalFile localFile, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri fileUri = Uri.fromFile(localFile);
        intent.setDataAndType(fileUri, "image/*");

        WallpaperManager manager = WallpaperManager.getInstance(getActivity());
        // Output size and aspect ratio both use the wallpaper's desired minimum dimensions; for
        // 1080 by 1920 that asks for a 1080x1920 crop in the same ratio.
        intent.putExtra("outputX", manager.getDesiredMinimumWidth());
        intent.putExtra("outputY", manager.getDesiredMinimumHeight());
        intent.putExtra("aspectX", manager.getDesiredMinimumWidth());
        intent.putExtra("aspectY", manager.getDesiredMinimumHeight());
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("setWallpaper", true);
        try {
            safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(this, intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setIntent.setDataAndType(fileUri, "image/*");
            setIntent.putExtra("mimeType", "image/*");
            String chooserTitle = "Set wallpaper";
            try {
                // Borrows the chooser title from the wallpaper cropper package. If the package or
                // resource is missing, getIdentifier returns 0 and getString throws; the exception
                // is swallowed and "Set wallpaper" is kept.
                Resources cropperResources = getActivity().getPackageManager()
                    .getResourcesForApplication("com.android.wallpapercropper");
                int chooseActivity = cropperResources
                    .getIdentifier("wallpaper_instructions", "string", "com.android.wallpapercropper");
                chooserTitle = cropperResources.getString(chooseActivity);
            } catch (Exception ignored) {

            }
            try {
                safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this, Intent.createChooser(setIntent, chooserTitle));
            } catch (ActivityNotFoundException e1) {
                ToastUtils.show(R.string.no_apps_can_perform_this_action);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rb_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run before load and before the options menu checks the file type.
        file = getArguments().getParcelable("file");
        photoView = (PhotoView) getViewById(R.id.photoview);
        progressBar = (CircularProgressBar) getViewById(R.id.circularprogressbar);
        photoView.setOnViewTapListener(this);
        getViewById(R.id.layout_imageviewer).setOnClickListener(this);
        load(photoView, file);
    }

    /**
     * A FileProxy of any other subtype loads nothing.
     */
    private void load(ImageView imageView, FileProxy file) {
        if (file instanceof LocalFile) {
            load(imageView, (LocalFile) file);
        } else if (file instanceof CloudFile) {
            load(imageView, (CloudFile) file);
        } else if (file instanceof ArchiveEntry) {
            load(imageView, (ArchiveEntry) file);
        }
    }

    private void load(ImageView imageView, LocalFile file) {
        com.jrummyapps.android.files.FileType type = file.getFileType();
        switch (type) {
            case AUDIO: {
                // Audio files load through an AudioCoverModel built from the underlying file, and
                // the model's signature is passed into the chain; every other local type passes
                // the LocalFile itself.
                AudioCoverModel coverModel = new AudioCoverModel(file.file);
                g_2.w(getActivity()).t(coverModel)
                    .J(R.drawable.ic_image_broken_white_64dp)
                    .P(null)
                    .Q(coverModel.getSignature())
                    .M(new d<AudioCoverModel, b>() {
                        // Both callbacks only hide the progress bar and return false.
                        @Override
                        public boolean a(Exception e, AudioCoverModel audioCoverModel,
                                         k_2<b> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean b(b glideDrawable, AudioCoverModel audioCoverModel,
                                         k_2<b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .p(imageView);
                break;
            }
            default:
                // Every non-audio local file takes this path, including non-image types.
                g_2.w(getActivity()).s(file)
                    .P(null)
                    .J(R.drawable.ic_image_broken_white_64dp)
                    .T(0.1f)
                    .I()
                    .L()
                    .M(new d<File, b>() {
                        @Override
                        public boolean a(Exception e, File file,
                                         k_2<b> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean b(b glideDrawable, File file,
                                         k_2<b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .p(imageView);
        }
    }

    private void load(ImageView imageView, CloudFile file) {
        com.jrummyapps.android.files.FileType type = file.getFileType();
        switch (type) {
            // Only BITMAP cloud files are fetched, wrapped in a CloudGalleryItem.
            case BITMAP:
                g_2.w(getActivity())
                    .t(new CloudGalleryItem(file))
                    .P(null)
                    .J(R.drawable.ic_image_broken_white_64dp)
                    .T(0.1f)
                    .I()
                    .L()
                    .M(new d<CloudGalleryItem, b>() {
                        @Override
                        public boolean a(Exception e, CloudGalleryItem galleryItem,
                                         k_2<b> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean b(b glideDrawable, CloudGalleryItem galleryItem,
                                         k_2<b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .p(imageView);
                break;
            default:
                // Other cloud types are never fetched; the view shows the broken-image drawable
                // instead.
                g_2.g(imageView);
                imageView.setImageResource(R.drawable.ic_image_broken_white_64dp);
        }
    }

    private void load(ImageView imageView, ArchiveEntry entry) {
        // Archive entries are never decoded and always show the broken-image drawable.
        g_2.g(imageView);
        imageView.setImageResource(R.drawable.ic_image_broken_white_64dp);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Other host activities ignore the tap.
        if (getActivity() instanceof ImageViewerActivity) {
            ((ImageViewerActivity) getActivity()).toggleFullScreen();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is only inflated for a LocalFile, and the (LocalFile) casts in
        // onOptionsItemSelected depend on this.
        if (file instanceof LocalFile) {
            inflater.inflate(R.menu.rb_image_viewer, menu);
            getRadiant().tint(menu).apply(getActivity());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_delete:
                // FileOperations.delete takes a list, so the single file is wrapped in one.
                List<FileProxy> files = new ArrayList<>();
                files.add(file);
                FileOperations.delete(getActivity(), files);
                return true;
            case R.id.action_properties:
                intent = new Intent(getActivity(), FilePropertiesActivity.class);
                intent.putExtra("com.jrummyapps.FILE", file);
                safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this, intent);
                return true;
            case R.id.action_share:
                FileSharer.Builder picker = FileSharer.share((LocalFile) file);
                // Mode 1 combined with an explicit chooser.
                picker.setMode(1);
                picker.setShowChooser(true);
                picker.start(getActivity());
                return true;
            case R.id.action_print:
                PrintHelper.print(getActivity(), (LocalFile) file);
                return true;
            case R.id.action_wallpaper:
                launchCropIntent((LocalFile) file, REQUEST_CODE_SET_WALLPAPER);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful wallpaper crop is handled here; every other result goes to the
        // superclass.
        if (requestCode == REQUEST_CODE_SET_WALLPAPER && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null && data.getAction() != null && data.getAction().startsWith("content://")) {
                uri = Uri.parse(data.getAction());
            }
            try {
                // Any failure, from URI conversion to setting the stream, is logged and reported
                // with an error toast rather than propagated.
                LocalFile wallpaper = com.jrummyapps.android.files.FileFactory.fromUri(uri);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                wallpaperManager.setStream(new FileInputStream(wallpaper.file));
                ToastUtils.show(R.string.wallpaper_applied);
            } catch (Exception e) {
                Logger.error(e);
                ToastUtils.show(R.string.wallpaper_error_toast);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() instanceof ImageViewerActivity) {
            ((ImageViewerActivity) getActivity()).toggleFullScreen();
        }
    }

    /**
     * Logs a fixed debug line, returns without starting anything when intent is null, and
     * otherwise calls startActivityForResult. ActivityNotFoundException propagates, and
     * launchCropIntent relies on that to reach its fallback.
     */
    public static  void safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(Fragment fragment, Intent intent, int requestCode){
        Logger.debug("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;

        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * Same as above for startActivity; the chooser fallback catches ActivityNotFoundException from
     * it.
     */
    public static  void safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(Fragment fragment, Intent intent){
        Logger.debug("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;

        fragment.startActivity(intent);
    }
}
