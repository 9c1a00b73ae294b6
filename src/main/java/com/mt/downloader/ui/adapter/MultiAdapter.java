package com.mt.downloader.ui.adapter;

/** Holds the row-action callback used by the download list's option dialog. */
public class MultiAdapter {

    /** Actions on the download row at a position. */
    public interface OnItemClickListener {

        void onOrigin(int position);

        void onCopy(int position);

        void onRepost(int position);

        void onShare(int position);

        void onDelete(int position);

        void onDetail(int position);

        void onRename(int position);

        void onExtract(int position);
    }
}
