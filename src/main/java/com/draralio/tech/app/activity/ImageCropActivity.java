/*
 * Lets the user crop an image file and writes the result as a square JPEG to a path chosen by the
 * caller, replying through startActivityForResult. start packs the two absolute paths and the edge
 * length into the intent. onCreate then binds the views, reads those extras and decodes a
 * downsampled bitmap into CropImageView. Confirm asks the view for the cropped bitmap, scales it,
 * saves it and replies RESULT_OK, while cancel replies RESULT_CANCELED. No result intent carries
 * data, so the caller reads the output file it named itself.
 */
package com.draralio.tech.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.draralio.tech.app.R;
import com.draralio.tech.app.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String EXTRA_INPUT_FILE = "input_file";
    public static final String EXTRA_OUTPUT_FILE = "output_file";
    public static final String EXTRA_TARGET_SIZE = "target_size";
    
    private CropImageView mCropImageView;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    
    private File mInputFile;
    private File mOutputFile;
    private int mTargetSize;
    
    /**
     * Both files must be non-null, since their absolute paths are read here. requestCode comes
     * back in the calling activity's onActivityResult.
     */
    public static void start(Activity activity, File inputFile, File outputFile, int targetSize, int requestCode) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(EXTRA_INPUT_FILE, inputFile.getAbsolutePath());
        intent.putExtra(EXTRA_OUTPUT_FILE, outputFile.getAbsolutePath());
        intent.putExtra(EXTRA_TARGET_SIZE, targetSize);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        // initData must run before loadImage, because loadImage reads mInputFile. When a path
        // extra is missing, the files stay null, and loadImage then shows its toast and finishes.
        initViews();
        initData();
        loadImage();
    }
    
    private void initViews() {
        mCropImageView = findViewById(R.id.crop_image_view);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }
    
    private void initData() {
        Intent intent = getIntent();
        String inputPath = intent.getStringExtra(EXTRA_INPUT_FILE);
        String outputPath = intent.getStringExtra(EXTRA_OUTPUT_FILE);
        // 200 is the edge length used when the caller omits the extra.
        mTargetSize = intent.getIntExtra(EXTRA_TARGET_SIZE, 200);
        
        if (inputPath == null || outputPath == null) {
            finish();
            return;
        }
        
        mInputFile = new File(inputPath);
        mOutputFile = new File(outputPath);
    }
    
    private void loadImage() {
        if (mInputFile == null || !mInputFile.exists()) {
            Toast.makeText(this, "图片文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        try {
            // 先获取图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
            // outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mInputFile.getAbsolutePath(), options);
            
            // 计算采样率，避免加载过大的图片
            int sampleSize = 1;
            // Doubles the rate until both sides fit within 1024. For example, with 3000x2000, a
            // rate of 1 gives 3000 and 2 gives 1500, while 4 gives 750x500, so 4 is used. If the
            // bounds could not be read, the sizes are -1 and the rate stays 1.
            while (options.outWidth / sampleSize > 1024 || options.outHeight / sampleSize > 1024) {
                sampleSize *= 2;
            }
            
            // 加载图片
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(mInputFile.getAbsolutePath(), options);
            
            // decodeFile returns null rather than throwing for an unreadable file, so both the
            // null branch and the catch end the screen.
            if (bitmap != null) {
                mCropImageView.setImageBitmap(bitmap);
            } else {
                Toast.makeText(this, "无法加载图片", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == mBtnCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == mBtnConfirm) {
            cropAndSave();
        }
    }
    
    private void cropAndSave() {
        try {
            Bitmap croppedBitmap = mCropImageView.getCroppedBitmap();
            if (croppedBitmap == null) {
                Toast.makeText(this, "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
                // Returns without finishing, so the user can adjust the crop and press confirm
                // again.
                return;
            }
            
            // 调整到目标尺寸
            Bitmap finalBitmap = Bitmap.createScaledBitmap(croppedBitmap, mTargetSize, mTargetSize, true);
            
            // 确保输出目录存在
            File outputDir = mOutputFile.getParentFile();
            if (outputDir != null && !outputDir.exists()) {
                outputDir.mkdirs();
            }
            
            // 保存到文件
            FileOutputStream fos = new FileOutputStream(mOutputFile);
            // Uses quality 90 of 100. compress reports an encoder failure by returning false,
            // which is turned into an IOException so that it shares the save-failed toast.
            boolean saved = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            if (!saved) {
                throw new IOException("JPEG encoding failed");
            }
            
            // 清理资源
            if (croppedBitmap != finalBitmap) {
                croppedBitmap.recycle();
            }
            finalBitmap.recycle();
            
            // Set only after the file is written, so RESULT_OK means the output file holds the new
            // image.
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
