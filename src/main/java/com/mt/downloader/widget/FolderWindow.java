/*
 * Shows a popup list of image folders, with one extra "all" entry at the end that merges the
 * images and counts of every folder. The constructor inflates the layout, fetches the folder list
 * from FolderHelper into the RecyclerView setup, and plays the enter animation. It then builds the
 * combined entry on a background thread and posts the finished list to the adapter on the UI
 * thread. Picking a folder, either by a row click or through onChildClickListener, reports it to
 * FolderCallBack and then dismisses. dismiss plays an exit animation and only closes the window
 * once that animation ends.
 */
package com.mt.downloader.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dytake.downloader.R;
import com.mt.downloader.utils.ImageLoader;
import com.mt.framework.application.FrameworkApplication;

import java.util.ArrayList;
import java.util.List;

import app.net.BaseListAdapter;
import app.promo.ResUtils;
import app.image.DensityUtils;
import helper.FolderHelper;
import listener.OnChildClickListener;
import model.ImageFolder;
import model.ImageItem;
import thread.ThreadUtils;

/**
 * 显示图片文件夹列表选项框
 */

public class FolderWindow extends BasePopupWindow implements OnChildClickListener<ImageFolder> {
    private LinearLayout mWindowLayout;
    private FolderAdapter mFolderAdapter;
    /**
     * This starting list is replaced in initView by the helper's list, and initData later appends
     * the combined "all" entry to that same list.
     */
    private List<ImageFolder> mImageFolders = new ArrayList<>();
    private FolderHelper mHelper;
    private FolderCallBack mFolderCallBack;
    private RecyclerView mFolderRv;
    /**
     * 显示图片文件夹列表选项框
     *
     * @param context 上下文
     */
    public FolderWindow(Context context) {
        // Order matters: initView sets mFolderRv, mWindowLayout and mImageFolders, which startAnim
        // and initData both read, so it must run first.
        super(context, LayoutInflater.from(context).inflate(R.layout.layout_image_folder, null));
        mHelper = FolderHelper.getInstance(FrameworkApplication.getApplication());
        initView();
        startAnim();
        // The merge of all folders runs off the UI thread, and only the adapter update is posted
        // back.
        ThreadUtils.runOnBackground(this::initData);
    }

    private void initData() {
        // 添加一个图片文件夹 与所有图像组合
        ImageFolder imageFolder = new ImageFolder();
        imageFolder.images = new ArrayList<>();
        // The combined entry starts with an empty image list, and the loop below adds every
        // folder's images and count into it.
        imageFolder.name = ResUtils.getString(mFolderRv.getContext(), R.string.str_text_all);

        // Example: folders with counts 3 and 5 give a combined entry holding all of their images
        // and a count of 3 + 5 = 8.
        for (ImageFolder folder : mImageFolders) {
            imageFolder.images.addAll(folder.images);
            imageFolder.count += folder.count;
        }
        // The entry is appended after the loop, so it is not summed into itself and always shows
        // as the last row.
        mImageFolders.add(imageFolder);

        // post runs the adapter and layout changes on the UI thread, because initData itself runs
        // on a background thread.
        mFolderRv.post(() -> {
            mFolderAdapter.setItems(mImageFolders);
            // With six or more rows, counting the combined one, the list height is fixed at 385dp
            // so the rest scrolls; shorter lists keep the layout's own height.
            if (mImageFolders != null && mImageFolders.size() >= 6) {
                ViewGroup.LayoutParams params = mFolderRv.getLayoutParams();
                params.height = DensityUtils.dp2px(385f);
                mFolderRv.setLayoutParams(params);
            }
        });
    }

    private void initView() {
        // A tap on the root container closes the popup through the animated dismiss below.
        mRootView.findViewById(R.id.fl_root).setOnClickListener(v -> {
            this.dismiss();
        });
        mFolderRv = mRootView.findViewById(R.id.rv_folder);
        mWindowLayout = mRootView.findViewById(R.id.ll_window);
        mImageFolders = mHelper.getImageFolders(true);
        mFolderAdapter = new FolderAdapter(R.layout.item_image_folder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFolderRv.setLayoutManager(layoutManager);
        mFolderRv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mFolderRv.setAdapter(mFolderAdapter);
    }

    @Override
    public void dismiss() {
        if (mFolderCallBack != null) {
            mFolderCallBack.dismiss();
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_bottom_to_top);
        mWindowLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This calls the base class's dismiss; calling dismiss() here would re-enter this
                // override and restart the animation in a loop.
                FolderWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setChooseFolderCallBack(FolderCallBack folderCallBack) {
        mFolderCallBack = folderCallBack;
    }

    public void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.popup_top_to_bottom);
        mWindowLayout.startAnimation(animation);
    }

    @Override
    public void onChildClickListener(ImageFolder item) {
        // A null item or a missing callback is ignored, and in that case the window also stays
        // open.
        if (mFolderCallBack != null && item != null) {
            mFolderCallBack.onFolderChosen(item);
            dismiss();
        }
    }

    /**
     * onFolderChosen receives the selected folder, including the combined entry, and dismiss is
     * called whenever the popup starts closing.
     */
    public interface FolderCallBack {
        void onFolderChosen(ImageFolder folder);

        void dismiss();
    }

    public class FolderAdapter extends BaseListAdapter<ImageFolder, FolderAdapter.FolderHolder> {

        public FolderAdapter(int layoutId) {
            super(layoutId);
        }

        public class FolderHolder extends AdapterViewHolder<ImageFolder> {
            public FolderHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(ImageFolder item) {
                ImageView ivImage = findView(R.id.iv_image);
                TextView tvName = findView(R.id.tv_name);
                TextView tvCount = findView(R.id.tv_count);
                tvName.setText(item.name);
                tvCount.setText(String.valueOf(item.count));
                List<ImageItem> imageItems = item.images;
                // The first image's path, loaded as a file URI, is the thumbnail; an empty folder
                // leaves the ImageView untouched.
                if (imageItems != null && imageItems.size() > 0) {
                    ImageLoader.load("file://" + item.images.get(0).path, ivImage, R.mipmap.img_default);
                }
                findView(R.id.ll_root).setOnClickListener(v -> onFolderClick(item, v));
            }

            private void onFolderClick(ImageFolder item, View v) {
                // Without a callback, a row click does nothing and the popup stays open.
                if (mFolderCallBack != null) {
                    mFolderCallBack.onFolderChosen(item);
                    FolderWindow.this.dismiss();
                }
            }
        }
    }
}
