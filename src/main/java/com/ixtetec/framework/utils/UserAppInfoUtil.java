/*
 * Collects the installed packages whose application flags lack FLAG_SYSTEM, meaning apps the user
 * installed rather than system apps.
 */
package com.ixtetec.framework.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class UserAppInfoUtil {

    /**
     * 获取手机中所有用户程序信息
     */
    private static List<PackageInfo> getAllPackageInfoFromThePhone(Activity context){
        //创建一个存储包信息的集合
        List<PackageInfo> listPackageInfo = new ArrayList<PackageInfo>();
        //获取包的管理者
        PackageManager pm = context.getPackageManager();
        //获得手机里面所有的应用程序包信息
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        //遍历手机里面所有应用的包信息
        for (int i = 0 ; i < packageInfos.size(); i++){
            PackageInfo mPackageInfo = packageInfos.get(i);
            //判断是不是系统应用程序
            if((mPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 ){    //如果是用户程序,将该包信息添加到集合中
                listPackageInfo.add(mPackageInfo);
            }
        }
        return listPackageInfo;
    }
}
