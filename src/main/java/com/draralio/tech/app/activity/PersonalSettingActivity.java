/*
 * Shows the signed-in user's name, avatar and user ID, and lets the user copy the ID, rename
 * through a dialog fragment, delete the account, or replace the avatar with a camera shot or an
 * album pick. Avatar changes pass through runtime permission requests, then activity results that
 * crop into mCutPhoto, then an OkHttp upload through UserRest. A failed upload is retried on
 * transient errors. On success the upload updates the header image and the cached user, and posts
 * a ModifyInfoEvent. Permission denials can raise a PermissionOverlayManager overlay plus a
 * settings dialog, and onResume hides the overlay once the matching permission is granted.
 */
package com.draralio.tech.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.tech.app.R;
import com.draralio.tech.app.eventbus.ModifyInfoEvent;
import com.draralio.tech.app.fragment.BottomDialogFragment;
import com.draralio.tech.app.fragment.ModifyNameFragment;
import com.draralio.tech.app.utils.CommonUtil;
import com.draralio.tech.app.utils.PermissionOverlayManager;
import com.draralio.tech.app.utils.PhotoUtil;
import com.draralio.tech.app.utils.listener.PermissionListener;
import com.draralio.tech.app.widget.LoadingView;
import com.draralio.tech.common.image.ImageLoader;
import com.draralio.tech.common.util.FSFile;
import com.draralio.tech.common.util.ToastUtil;
import com.draralio.tech.provider.net.entity.ModifyInfoEntity;
import com.draralio.tech.provider.net.entity.Page;
import com.draralio.tech.provider.net.entity.user.User;
import com.draralio.tech.provider.net.entity.user.UserEntity;
import com.draralio.tech.provider.net.report.ReportUtil;
import com.draralio.tech.provider.net.rest.UserRest;
import com.draralio.tech.provider.net.subscriber.NSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人设置页面
 */
public class PersonalSettingActivity extends BaseActivity
		implements View.OnClickListener, ModifyNameFragment.OnChangeListener {
	/**
	 * Retries after the first upload attempt, so one avatar upload makes at most 1 + 2 = 3
	 * requests.
	 */
	private static final int MAX_RETRY_COUNT = 2;
	private View mHeaderLayout;
	private ImageView mIvHeader;
	private TextView mTvName;
	private TextView mUserIdTv;
	private RelativeLayout mUserIdLayout;
	private View mNameLayout;
	private LoadingView mLoadingView;
	/**
	 * Created once in initListeners; the same instances are handed to PhotoUtil in the header
	 * dialog and looked up again by request code in onRequestPermissionsResult.
	 */
	private TakePhotoPermissionListener mTakePhotoListener;
	private CheckPhotoPermissionListener mCheckPhotoListener;
	private ModifyNameFragment mModifyNameFragment;
	/**
	 * Camera output target, passed to PhotoUtil.takePhoto and later to startPhotoZoom as the crop
	 * source; its path is fixed for the life of this activity instance.
	 */
	private File mPhoto;
	/**
	 * Crop destination and the only file uploadHeaderWithRetry sends; it is deleted after each
	 * finished upload, but the File path is reused for the next pick.
	 */
	private File mCutPhoto;
	/**
	 * When set, these three hold the crop input, the crop output and where the output is copied;
	 * the 1002 result branch copies, deletes and nulls them.
	 */
	private File mTempCropInputFile;
	private File mTempCropOutputFile;
	private File mFinalOutputFile;
	/**
	 * Counts retries in the current upload chain; it is reset to 0 on success, on final failure
	 * and when the network check fails.
	 */
	private int uploadRetryCount = 0;

	/**
	 * Adds no extras, since the screen reads everything from the User singleton.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, PersonalSettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		mPage = Page.SETTING_PAGE;
		// initViews must run first because initListeners attaches click listeners to the views it
		// looks up.
		initViews();
		initListeners();
		initData();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system settings screen opened by the
        // permission dialog.
        checkAndHideOverlayIfNeeded();
    }

    /**
     * Hides the overlay only if the permission matching its type is now granted; an overlay of any
     * other type, or one whose permission is still denied, stays up.
     */
    private void checkAndHideOverlayIfNeeded() {
        if (PermissionOverlayManager.isOverlayShowing()) {
            PermissionOverlayManager.OverlayType overlayType = PermissionOverlayManager.getCurrentOverlayType();
            boolean shouldHide = false;

            if (overlayType == PermissionOverlayManager.OverlayType.CAMERA) {
                shouldHide = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            } else if (overlayType == PermissionOverlayManager.OverlayType.STORAGE) {
                // On API 33 and above, album access is checked through READ_MEDIA_IMAGES; below
                // that, through READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    shouldHide = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                } else {
                    shouldHide = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                }
            }

            if (shouldHide) {
                PermissionOverlayManager.hideOverlay();
            }
        }
    }

	/**
	 * Profile fields are filled only for a logged-in user; otherwise the views keep their layout
	 * defaults.
	 */
	private void initViews() {
		TextView centerTitle = findViewById(R.id.title);
		centerTitle.setText(getResources().getString(R.string.personal_setting));

		mHeaderLayout = findViewById(R.id.layout_user_header);
		mNameLayout = findViewById(R.id.layout_user_name);
		mIvHeader = findViewById(R.id.iv_user_header);
		mTvName = findViewById(R.id.tv_user_name);
		mUserIdTv = findViewById(R.id.tv_user_id);
        mUserIdLayout = findViewById(R.id.layout_user_id);
		mLoadingView = findViewById(R.id.loading_view);

		if (User.getInstance().isLogined()) {
			updateViewByInfo();
		}
	}

	private void initListeners() {
		findViewById(R.id.icon_layout).setOnClickListener(this);
		findViewById(R.id.layout_user_remove_account).setOnClickListener(this);
		mHeaderLayout.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
        mUserIdLayout.setOnClickListener(this);
		mTakePhotoListener = new TakePhotoPermissionListener();
		mCheckPhotoListener = new CheckPhotoPermissionListener();
	}

	private void initData() {
		// Both paths get fresh random names under internal storage, so a camera shot and its crop
		// never collide.
		mPhoto = createPrivatePhotoFile();
		mCutPhoto = createPrivatePhotoFile();
	}

	/**
	 * Builds a path in a "photos" folder under getFilesDir() with a random UUID name ending in
	 * ".jpg"; no file is created on disk here.
	 */
	private File createPrivatePhotoFile() {
		try {
			File dir = new File(getFilesDir(), "photos");

			if (!dir.exists()) {
				dir.mkdirs();
			}

			String fileName = UUID.randomUUID().toString() + ".jpg";
			return new File(dir, fileName);

		} catch (Exception e) {
			String fileName = UUID.randomUUID().toString() + ".jpg";
			return new File(getFilesDir(), fileName);
		}
	}

    @Override
    public void onClick(View v) {
        // Dispatches by view ID; the header and name rows also send a report action before opening
        // their editors.
        switch (v.getId()) {
            case R.id.icon_layout:
                finish();
                break;
            case R.id.layout_user_header:
                ReportUtil.instance().reportAction("setting_avator_edit", Page.MINE.getName(), "","","");
                showModifyHeaderDialog();
                break;
            case R.id.layout_user_id:
                copyUserId();
                break;
            case R.id.layout_user_name:
                ReportUtil.instance().reportAction("setting_name_edit", Page.MINE.getName(), "","","");
                startModifyName();
                break;
            case R.id.layout_user_remove_account:
                startActivity(new Intent(this, RemoveAccountActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Copies the raw userhash, without the "用户ID:" prefix shown in the label.
     */
    private void copyUserId() {
        UserEntity userEntity = User.getInstance().getUser();
        CommonUtil.copyToClipboard(this, userEntity.getUserhash());
        ToastUtil.show(this, "ID已复制到粘贴板");
    }

    /**
     * Called by ModifyNameFragment with the new name; only the on-screen label is changed here.
     */
    @Override
    public void change(String name) {
        if (mTvName != null) {
            mTvName.setText(name);
        }
    }

    /**
     * Only RESULT_OK results advance the avatar flow; a non-OK result ends it, except that code
     * 1002 first tries to salvage a finished crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Hands the camera file mPhoto to PhotoUtil for cropping into mCutPhoto, with 150
                // as the size argument.
                case 1000:
                    PhotoUtil.startPhotoZoom(this, mPhoto, mCutPhoto, 150);
                    break;
                // Passes the returned Intent to PhotoUtil.handleImage, which writes into mCutPhoto
                // with the same 150 argument.
                case 1001:
                    PhotoUtil.handleImage(this, data, mCutPhoto, 150);
                    break;
                // If a temp crop output exists, it is copied to mFinalOutputFile and both temp
                // files are removed. The upload then starts whether or not that copy ran or
                // succeeded.
                case 1002:
                    // 现在开始处理图片上传
                    if (mTempCropOutputFile != null && mTempCropOutputFile.exists() && mFinalOutputFile != null) {
                        try {
                            // 将裁剪完成的图片复制到最终文件
                            PhotoUtil.copyFile(mTempCropOutputFile, mFinalOutputFile);

                            // 清理临时文件
                            if (mTempCropInputFile != null && mTempCropInputFile.exists()) {
                                mTempCropInputFile.delete();
                            }
                            if (mTempCropOutputFile.exists()) {
                                mTempCropOutputFile.delete();
                            }

                            // 清理引用
                            mTempCropInputFile = null;
                            mTempCropOutputFile = null;
                            mFinalOutputFile = null;
                        } catch (Exception e) {
                        }
                    }

                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.show(LoadingView.Type.LOADING);
                    // The upload runs 300 ms later through a Handler made on the main thread, so
                    // UI calls in uploadHeader stay on that thread.
                    new Handler().postDelayed(() -> uploadHeader(), 300);
                    break;
                // Uploads only when mCutPhoto exists and is non-empty; otherwise a toast asks the
                // user to pick again.
                case 1003:
                    if (mCutPhoto != null && mCutPhoto.exists() && mCutPhoto.length() > 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.show(LoadingView.Type.LOADING);
                        new Handler().postDelayed(() -> uploadHeader(), 300);
                    } else {
                        ToastUtil.showCenter(this, "图片裁剪失败，请重新选择");
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (requestCode == 1002) {
                if (mTempCropOutputFile != null && mTempCropOutputFile.exists() && mTempCropOutputFile.length() > 0 && mFinalOutputFile != null) {
                    // 尝试保存已完成的裁剪结果
                    try {
                        PhotoUtil.copyFile(mTempCropOutputFile, mFinalOutputFile);

                        // 清理临时文件
                        if (mTempCropInputFile != null && mTempCropInputFile.exists()) {
                            mTempCropInputFile.delete();
                        }
                        if (mTempCropOutputFile.exists()) {
                            mTempCropOutputFile.delete();
                        }

                        // 清理引用
                        mTempCropInputFile = null;
                        mTempCropOutputFile = null;
                        mFinalOutputFile = null;

                        // 裁剪结果有效时直接上传
                        if (mCutPhoto != null && mCutPhoto.exists() && mCutPhoto.length() > 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.show(LoadingView.Type.LOADING);
                            new Handler().postDelayed(() -> uploadHeader(), 300);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // 清理临时文件引用
                if (mTempCropInputFile != null && mTempCropInputFile.exists()) {
                    mTempCropInputFile.delete();
                }
                if (mTempCropOutputFile != null && mTempCropOutputFile.exists()) {
                    mTempCropOutputFile.delete();
                }
                mTempCropInputFile = null;
                mTempCropOutputFile = null;
                mFinalOutputFile = null;

                ToastUtil.showCenter(this, "图片裁剪取消或失败，请重新选择");
            } else if (requestCode == 1003) {
                ToastUtil.showCenter(this, "图片裁剪已取消");
            }
        }
    }

	/**
	 * The fragment is created once and reused, so its change listener is set only at creation.
	 */
	private void startModifyName() {
		if (mModifyNameFragment == null) {
			mModifyNameFragment = new ModifyNameFragment();
			mModifyNameFragment.setOnChangeListener(this);
		}
		// Showing a DialogFragment that is already added throws in the fragment manager, so a
		// second tap while it is open does nothing.
		if (!mModifyNameFragment.isVisible()
				&& !mModifyNameFragment.isAdded()) {
			mModifyNameFragment.show(getSupportFragmentManager(), "ModifyNameFragment");
		}
	}

	/**
	 * The first menu item starts the camera flow with request code 1 and the second starts the
	 * album flow with code 2; these codes are matched in onRequestPermissionsResult.
	 */
	private void showModifyHeaderDialog() {
		BottomDialogFragment.newInstance()
				.setFirstMenu(getString(R.string.header_from_camera))
				.setSecondMenu(getString(R.string.header_from_photo))
				.setCancel(getString(R.string.cancel))
				.setListener(new BottomDialogFragment.Listener() {
					@Override
					public void onFirstMenu(BottomDialogFragment fragment) {
						PhotoUtil.startTakePhoto(PersonalSettingActivity.this,
								mTakePhotoListener, 1);
						fragment.dismiss();
					}

					@Override
					public void onSecondMenu(BottomDialogFragment fragment) {
						PhotoUtil.startCheckPhoto(PersonalSettingActivity.this,
								mCheckPhotoListener, 2);
						fragment.dismiss();
					}
				}).setCanceledOnTouchOutside(true)
				.show(getSupportFragmentManager());
	}

	/**
	 * Does not reset uploadRetryCount; each terminal path of the chain resets it instead.
	 */
	private void uploadHeader() {
		uploadHeaderWithRetry();
	}

	/**
	 * The loading view stays visible across retries, and every exit path hides it. The network
	 * check runs before each attempt, so a connection lost between retries ends the chain with a
	 * network toast.
	 */
	private void uploadHeaderWithRetry() {
		// 检查网络是否可用
		if (!isNetworkAvailable()) {
			mLoadingView.setVisibility(View.GONE);
			ToastUtil.showCenter(this, "网络连接不可用，请检查网络设置");
			uploadRetryCount = 0;
			return;
		}

		if (mCutPhoto != null && mCutPhoto.exists()) {
			RequestBody body;

			try {
				body = createRequestBodyFromFile(mCutPhoto);

				// createRequestBodyFromFile has already shown the reason, so only the loading view
				// is hidden.
				if (body == null) {
					mLoadingView.setVisibility(View.GONE);
					return;
				}

			} catch (Exception e) {
				mLoadingView.setVisibility(View.GONE);
				ToastUtil.showCenter(this, "文件读取失败，请重新选择头像");
				return;
			}

			NSubscriber<ModifyInfoEntity> subscriber = new NSubscriber<ModifyInfoEntity>(this) {
				@Override
				public void onError(Throwable t) {
					// The message is worked out up front even on a retry path, where it goes
					// unused.
					String errorMessage = analyzeError(t);

					// Example: a first failure whose message contains "timeout" makes the count 1,
					// a second makes it 2, and a third fails this check, showing
					// "网络超时，请检查网络连接后重试".
					if (shouldRetry(t) && uploadRetryCount < MAX_RETRY_COUNT) {
						uploadRetryCount++;
						// Each retry waits 1000 ms and rereads mCutPhoto and the network state
						// from scratch.
						new Handler().postDelayed(() -> uploadHeaderWithRetry(), 1000);
						return;
					}

					mLoadingView.setVisibility(View.GONE);
					ToastUtil.showCenter(PersonalSettingActivity.this, errorMessage);
					uploadRetryCount = 0;

					// Both photo files are deleted after the final failure, so a new upload needs
					// a new capture or pick.
					FSFile.deleteFile(mPhoto);
					FSFile.deleteFile(mCutPhoto);
				}

				@Override
				protected void onSuccess(ModifyInfoEntity modifyInfoEntity) {
					super.onSuccess(modifyInfoEntity);
					uploadRetryCount = 0;
					// Every "img2" in the returned avatar URL becomes "img" before it is shown,
					// cached and sent in the event.
					modifyInfoEntity.getData().setAvatar(modifyInfoEntity.getData().getAvatar().replace("img2","img"));
					ImageLoader.loadCpRound(mIvHeader, modifyInfoEntity.getData().getAvatar());
					UserEntity userEntity = new UserEntity();
					userEntity.setAvatar(modifyInfoEntity.getData().getAvatar());
					// Only the avatar is set on this fresh UserEntity before it is passed to
					// User.updateUserNameAvatar.
					User.updateUserNameAvatar(userEntity);
					ModifyInfoEvent event = new ModifyInfoEvent();
					event.data = modifyInfoEntity;
					// Other screens subscribed on the default EventBus receive the full server
					// response.
					EventBus.getDefault().post(event);
					mLoadingView.setVisibility(View.GONE);
					ToastUtil.showCenter(PersonalSettingActivity.this, R.string.submit_success);
					FSFile.deleteFile(mPhoto);
					FSFile.deleteFile(mCutPhoto);
				}
			};
			// Sets the subscriber's error text before the request starts.
			subscriber.setErrorText(getString(R.string.net_error_hint));
			UserRest.instance().modifyUserHeader(body, subscriber);

		} else {
			mLoadingView.setVisibility(View.GONE);
			ToastUtil.showCenter(this, "头像文件不存在，请重新选择");
		}
	}

	/**
	 * Returns false when there is no ConnectivityManager, no active network, or the lookup throws.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				return networkInfo != null && networkInfo.isConnected();
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Matches substrings of the message, or of toString() when the message is null, in a fixed
	 * order, and the first hit wins. For example, "SocketTimeoutException: timeout" maps to the
	 * timeout text before the later socket or IO checks. An unmatched text is appended after
	 * "网络错误: ".
	 */
	private String analyzeError(Throwable throwable) {
		if (throwable == null) {
			return "未知网络错误";
		}

		String errorMsg = throwable.getMessage();
		if (errorMsg == null) {
			errorMsg = throwable.toString();
		}

		if (errorMsg.contains("Permission denied") || errorMsg.contains("EACCES")) {
			return "文件访问权限被拒绝，请重新选择头像";
		} else if (errorMsg.contains("FileNotFoundException")) {
			return "头像文件不存在，请重新选择";
		} else if (errorMsg.contains("timeout") || errorMsg.contains("Timeout") || errorMsg.contains("timed out")) {
			return "网络超时，请检查网络连接后重试";
		} else if (errorMsg.contains("UnknownHostException") || errorMsg.contains("No address associated")) {
			return "无法连接到服务器，请检查网络设置";
		} else if (errorMsg.contains("ConnectException") || errorMsg.contains("Connection refused")) {
			return "服务器连接失败，请稍后重试";
		} else if (errorMsg.contains("SocketException")) {
			return "网络连接异常，请检查网络状态";
		} else if (errorMsg.contains("SSLException")) {
			return "安全连接失败，请检查网络设置";
		} else if (errorMsg.contains("IOException")) {
			return "网络IO异常，请重试";
		} else {
			return "网络错误: " + errorMsg;
		}
	}

	/**
	 * Uses the same message fallback as analyzeError. Only timeout, ConnectException,
	 * SocketException and IOException text counts as retryable, so permission, missing-file,
	 * unknown-host and SSL errors fail at once.
	 */
	private boolean shouldRetry(Throwable throwable) {
		if (throwable == null) return false;

		String errorMsg = throwable.getMessage();
		if (errorMsg == null) {
			errorMsg = throwable.toString();
		}

		return errorMsg.contains("timeout") || errorMsg.contains("Timeout") || errorMsg.contains("timed out") ||
			   errorMsg.contains("ConnectException") || errorMsg.contains("SocketException") ||
			   errorMsg.contains("IOException");
	}

	/**
	 * Starts the same delayed upload of mCutPhoto as the crop result paths, without checking the
	 * file first.
	 */
	public void handleCropComplete() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.show(LoadingView.Type.LOADING);
		new Handler().postDelayed(() -> {
			uploadHeader();
		}, 300);
	}

	/**
	 * Returns null for a file over 5 * 1024 * 1024 = 5,242,880 bytes, an empty file or one it can't
	 * read. It shows its own toast in each case, and callers only hide the loading view.
	 */
	private RequestBody createRequestBodyFromFile(File file) {
		try {
			long fileSize = file.length();

			// The check is a strict greater-than, so a file of exactly 5,242,880 bytes is
			// accepted.
			if (fileSize > 5 * 1024 * 1024) {
				ToastUtil.showCenter(this, "头像文件过大，请选择小于5MB的图片");
				return null;
			}

			if (fileSize == 0) {
				ToastUtil.showCenter(this, "头像文件为空，请重新选择");
				return null;
			}

			// The OkHttp body reads the file when the request is written, not here, so the file
			// must still exist when the upload runs.
			return RequestBody.create(
					MediaType.parse("image/jpeg"),
					file
			);
		} catch (Exception e) {
			ToastUtil.showCenter(this, "无法读取头像文件，请重新选择");
			return null;
		}
	}

	/**
	 * Assumes getUser() returns an entity once the user is logged in.
	 */
	private void updateViewByInfo() {
		UserEntity entity = User.getInstance().getUser();
		mTvName.setText(entity.getUsername());
		ImageLoader.loadCpRound(mIvHeader, entity.getAvatar());
		String userhash = entity.getUserhash();
		// The ID row is shown only for a non-empty userhash; otherwise its visibility stays as the
		// layout sets it.
		if (!TextUtils.isEmpty(userhash)) {
			mUserIdTv.setText("用户ID:"+userhash);
            mUserIdLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Raises a matching full-screen overlay and an explanation dialog together. Both buttons and
     * cancel hide the overlay except "去设置", which leaves it for onResume to clear.
     */
    private void showPermissionSettingsDialog(List<String> deniedPermissions) {
        boolean isCameraPermission = deniedPermissions.contains(Manifest.permission.CAMERA);
        boolean isStoragePermission = deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                      deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                                      deniedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES);

        // When camera and storage are both denied, the camera overlay and text win.
        if (isCameraPermission) {
            PermissionOverlayManager.showCameraPermissionOverlay(this);
        } else if (isStoragePermission) {
            PermissionOverlayManager.showStoragePermissionOverlay(this);
        }

        String title = "权限申请";
        String message = "应用需要相关权限才能正常使用，请在设置中手动开启权限";

        if (isCameraPermission) {
            title = "相机权限申请";
            message = "应用需要相机权限才能正常使用，请在设置中手动开启权限";
        } else if (isStoragePermission) {
            title = "外部存储权限申请";
            message = "应用需要外部存储权限才能正常使用，请在设置中手动开启权限";
        }

        // The positive button opens this app's details page in system settings, where the user can
        // grant the permission by hand.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    PermissionOverlayManager.hidePermissionOverlay();
                })
                .setOnCancelListener(dialog -> {
                    PermissionOverlayManager.hidePermissionOverlay();
                })
                .create()
                .show();
    }

    /**
     * Any overlay raised during the request is hidden first, before the result decides whether to
     * show a new one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 comes from the camera menu and code 2 from the album menu; any other code
        // is ignored.
        PermissionOverlayManager.hideOverlay();

        if (requestCode == 1) {
            handlePermissionResult(mTakePhotoListener, permissions, grantResults);
        } else if (requestCode == 2) {
            handlePermissionResult(mCheckPhotoListener, permissions, grantResults);
        }
    }

	/**
	 * Runs the listener's onGranted only when every permission in the request was granted.
	 */
	private void handlePermissionResult(PermissionListener listener, String[] permissions, int[] grantResults) {
		if (listener == null) {
			return;
		}

		// An empty result array can come from an interrupted request, so nothing is done.
		if (grantResults.length == 0) {
			return;
		}

		// Results are matched to permissions by index, so arrays of different lengths are ignored.
		if (permissions.length != grantResults.length) {
			return;
		}

		List<String> deniedPermissions = new ArrayList<>();
		boolean allGranted = true;

		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				deniedPermissions.add(permissions[i]);
			}
		}

		if (allGranted) {
			listener.onGranted();
		} else {
			boolean needShowDeniedDialog = false;
			// The settings dialog appears once any denied permission reports no rationale, which
			// happens after a "don't ask again" denial. If every denied permission still allows a
			// rationale, nothing is shown.
			for (String permission : deniedPermissions) {
				boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

				if (!shouldShow) {
					needShowDeniedDialog = true;
					break;
				}
			}

			if (needShowDeniedDialog) {
				showPermissionSettingsDialog(deniedPermissions);
			}
		}
	}

	/**
	 * On grant, it starts the camera writing into mPhoto.
	 */
	private class TakePhotoPermissionListener implements PermissionListener {
		@Override
		public void onGranted() {
			PhotoUtil.takePhoto(PersonalSettingActivity.this, mPhoto);
		}

		@Override
		public void onDenied(List<String> deniedList) {
			ToastUtil.show(PersonalSettingActivity.this,
					deniedList.toString() + "权限被拒绝");
		}
	}

	/**
	 * On grant, it opens the album through PhotoUtil.openAlbum.
	 */
	private class CheckPhotoPermissionListener implements PermissionListener {
		@Override
		public void onGranted() {
			PhotoUtil.openAlbum(PersonalSettingActivity.this);
		}

		@Override
		public void onDenied(List<String> deniedList) {
			ToastUtil.show(PersonalSettingActivity.this,
					deniedList.toString() + "权限被拒绝");
		}
	}
}
