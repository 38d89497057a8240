/*
 * Static helpers for dialogs. They pick a corner radius from the system fillet level and the ROM
 * version, search a view tree for a text editor, cache a global-theme check, detect a flip
 * sub-screen and toggle edge and spring effects by reflection. On ROM 14 and later,
 * getDialogCornerRadius passes level lookups to getFilletLevelRadius, which steps down one level
 * at a time while the level exceeds the allowed maximum.
 */
package app.dialog;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.View;
import android.view.ViewGroup;

import com.originui.core.utils.VDeviceUtils;
import com.originui.core.utils.VGlobalThemeUtils;
import com.originui.core.utils.VLogUtils;
import com.originui.core.utils.VRomVersionUtils;
import com.originui.core.utils.VThemeIconUtils;
import com.originui.widget.dialog.R;

import java.lang.reflect.Method;

public class VDialogUtils {

	public static boolean reservedFlagC;
	public static boolean reservedFlagD;
	public static boolean globalThemeChecked = false;
	public static boolean globalThemeApplied = false;

	/**
	 * Level 0 maps to the level_1 dimension, and levels 1 to 3 map to level_2 through level_4; any
	 * other level keeps the level_2 default. A level above maxRadiusLevel recurses one level lower
	 * and stops at 0, which never recurses. For example, level 3 with maxRadiusLevel 1 goes from 3
	 * to 2 to 1 and returns the level_2 dimension.
	 */
	public static int getFilletLevelRadius(Context context, int level, int maxRadiusLevel) {
		int radius = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_level_2_rom14_0);
		switch (level) {
		case 0:
			radius = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_level_1_rom14_0);
			break;
		case 1:
			radius = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_level_2_rom14_0);
			if(level > maxRadiusLevel){
				int newLevel=level-1;
				radius= getFilletLevelRadius(context,newLevel,maxRadiusLevel);
			}
			break;
		case 2:
			radius = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_level_3_rom14_0);
			if(level > maxRadiusLevel){
				int newLevel=level-1;
				radius= getFilletLevelRadius(context,newLevel,maxRadiusLevel);
			}
			break;
		case 3:
			radius = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_level_4_rom14_0);
			if(level > maxRadiusLevel){
				int newLevel=level-1;
				radius= getFilletLevelRadius(context,newLevel,maxRadiusLevel);
			}
			break;
		}
		return radius;
	}

	/**
	 * 获取对话框圆角值：rom >= 14 时按系统圆角级别取值，级别大于 maxRadiusLevel 时逐级降低；rom >= 13 时适配系统圆角；其余情况使用默认圆角
	 * 
	 * @param context
	 * @param maxRadiusLevel 允许的最大圆角级别
	 * @return
	 */
	public static int getDialogCornerRadius(Context context , int maxRadiusLevel) {
		// The rom13_5 dimension is kept when fillets do not follow the system, when the ROM
		// version is below 13, or on 13.x with a level other than 0.
		int dialog_corner = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_rom13_5);
		boolean isFollowSystem = VThemeIconUtils.getFollowSystemFillet();
		if (isFollowSystem) {
			// rom版本不低于13.0时，按照系统圆角值来做弹窗
			if ((VRomVersionUtils.getMergedRomVersion(context) >= 14.0)) {
				int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
			    if (systemFilletLevel != -1) {
					dialog_corner = getFilletLevelRadius(context, systemFilletLevel,maxRadiusLevel);
			    }else {
					dialog_corner = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_level_2_rom14_0);
				}
			} else if ((VRomVersionUtils.getMergedRomVersion(context) >= 13.0)) {
				int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
				switch (systemFilletLevel) {
				case 0:
					// On 13.x, level 0 takes the raw system fillet value unless that value is -1.
					int systemFillet = VThemeIconUtils.getSystemFillet();
					if (systemFillet != -1) {
						dialog_corner = systemFillet;
					}
					break;
				case 1:
					dialog_corner = context.getResources().getDimensionPixelSize(R.dimen.originui_dialog_corner_radius_rom13_5);
					break;
				default:
				break;
				}
			}
		}
		return dialog_corner;
	}
	
	/***
	 * 递归判断当前View及其子View中是否有文本编辑控件
	 */
	public static boolean containsTextEditor(View v) {
		if (v == null) {
			return false;
		}
		if (v.onCheckIsTextEditor()) {
			return true;
		} else if (v instanceof ViewGroup allChildren) {
            // The search is depth-first and checks children from last to first. It stops at the
            // first editor found, and an empty ViewGroup yields false.
            for (int i = allChildren.getChildCount(); i > 0; i--) {
                View childView = allChildren.getChildAt(i - 1);
                boolean findContainEditor = containsTextEditor(childView);
                if (findContainEditor) {
                    return true;
                }
            }
		}
		return false;
	}
	

	/**
	 * 获取是否应用了全局样式，结果只查询一次
	 * @param context 
	 * @return
	 */
	public static boolean isGlobalThemeApplied(Context context){
		// The first result is stored in static fields without synchronization, so the context
		// passed on later calls is ignored.
		if (!globalThemeChecked) {
			globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
			globalThemeChecked = true;
		}
		return globalThemeApplied;
	}
	/**
	 * 判断是否在厂商优化的副屏上面
	 */
	public static boolean isOnFlipSubScreen(Context context) {
		boolean isFlipSubScreen = false;
		// Any exception, such as an empty display array or a missing display service, is swallowed
		// and leaves the result false.
		try {
			//TODO 这里是副屏的时候，是否有方法可以判断？？？
			DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			if(VDeviceUtils.isFlip()){
				// Only the id of the first display returned is compared, and only on flip devices.
				if(displayManager.getDisplays()[0].getDisplayId() == 1){
					isFlipSubScreen = true;
				}
			}
		} catch (Exception e) {
		}
		return isFlipSubScreen;
	}


	/**
	 * 通过反射设置View的边缘效果和回弹效果
	 */

	public static void applyEdgeEffect(View contentView,boolean openEffect) {
		try {
			Method setEdgeEffect = contentView.getClass().getMethod("setEdgeEffect",
					new Class[] { boolean.class });
			setEdgeEffect.invoke(contentView, openEffect);
		} catch (Exception e) {
			VLogUtils.d("VDialogUtils reflect error: " + e.getMessage());
		}
	}

	/**
	 * Uses the same reflective lookup and logging as applyEdgeEffect, but for
	 * setSpringEffect(boolean).
	 */
	public static void applySpringEffect(View contentView,boolean openEffect) {
		try {
			Method setEdgeEffect = contentView.getClass().getMethod("setSpringEffect",
					new Class[] { boolean.class });
			setEdgeEffect.invoke(contentView, openEffect);
		} catch (Exception e) {
			VLogUtils.d("VDialogUtils reflect error: " + e.getMessage());
		}
	}
}
