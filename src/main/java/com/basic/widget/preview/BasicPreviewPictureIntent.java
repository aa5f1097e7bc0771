/*
 * Builds the intent that opens BasicPicturePreview with BasicMediaFileInfo extras. Each setter
 * puts its extra and records a type code for its slot; prepare checks that the two lists agree and
 * packs the three codes into the "imageType" list that the activity's readIntentArgs reads.
 */
package com.basic.widget.preview;

import com.basic.tools.album.ui.BasicMediaFileInfo;
import com.basic.utils.system.BasicIntentBuilder;

import java.util.ArrayList;
import java.util.List;

public class BasicPreviewPictureIntent extends BasicIntentBuilder {

    /**
     * Codes for the three slots: 0 for nothing set, 3 for BasicMediaFileInfo Parcelables.
     */
    int imageType = 0;
    int listType = 0;
    int thumbnailType = 0;

    public BasicPreviewPictureIntent(Object context) {
        super(context, BasicPicturePreview.class);
    }

    public BasicPreviewPictureIntent setSingleImage(BasicMediaFileInfo bigImage) {
        if (bigImage == null) {
            // A null image leaves the code 0, so the activity reads no selected image.
            this.imageType = 0;
        } else {
            imageType = 3;
            putExtra("imageSelectedUri", bigImage);
        }
        return this;
    }

    public BasicPreviewPictureIntent setIndex(int index) {
        putExtra("imageIndex", index);
        return this;
    }

    public BasicPreviewPictureIntent setImageList(List<BasicMediaFileInfo> imageList) {
        return setImageLists(imageList, null);
    }

    public BasicPreviewPictureIntent setImageLists(List<BasicMediaFileInfo> imageList, List<BasicMediaFileInfo> thumbnailList) {
        if (imageList == null || imageList.size() == 0) {
            this.listType = 0;
        } else {
            listType = 3;
            // An ArrayList is passed as is; any other List is copied into a new one.
            ArrayList<BasicMediaFileInfo> fileList = imageList instanceof ArrayList ? (ArrayList<BasicMediaFileInfo>) imageList : new ArrayList<>(imageList);
            putParcelableArrayListExtra("imageList", fileList);
        }

        //缩略图列表
        if (thumbnailList == null || thumbnailList.size() == 0) {
            this.thumbnailType = 0;
        } else {
            thumbnailType = 3;
            ArrayList<BasicMediaFileInfo> fileList = thumbnailList instanceof ArrayList ? (ArrayList<BasicMediaFileInfo>) thumbnailList : new ArrayList<>(thumbnailList);
            putParcelableArrayListExtra("imageThumbnailList", fileList);
        }
        return this;
    }

    @Override
    public void prepare() {
        super.prepare();
        // The check runs only when both lists are set; either list alone passes.
        if (this.thumbnailType != 0 && this.listType != 0) {
            if (this.thumbnailType != this.listType) {
                throw new IllegalArgumentException("原图和缩略图类型不一致");
            }
        }

        // Order must be selected image, image list, thumbnail list, matching the indexes 0, 1, 2
        // that the activity reads.
        ArrayList<Integer> imageTypes = new ArrayList<>();
        imageTypes.add(imageType);
        imageTypes.add(listType);
        imageTypes.add(thumbnailType);
        putIntegerArrayListExtra("imageType", imageTypes);
    }
}
