/*
 * Mutable entry for one permission or switch, with the companion constants as the names it may
 * carry; the no-argument constructor gives an empty name and all flags false.
 */
package com.cylerix.android.keepdrop.invitation

 class PermissionModel(name: String, currentState: Boolean,isNeeOpen : Boolean,isShow : Boolean) {
    constructor():this("",false,false,false)
     companion object{

        const val WRITE_SYSTEM_PERMISSION = "WRITE_SYSTEM_PERMISSION";
        const val LOCATION_PERMISSION ="LOCATION_PERMISSION";
         const val GPS_PERMISSION = "GPS_PERMISSION";
         const val WIFI = "WIFI"
         const val WIFI_AP = "WIFI_AP"
    }

     //权限名
     var name : String = "";
     //当前是否开启了权限
     var currentState : Boolean = false;
     //当前权限是否需要开启
     var isNeeOpen : Boolean = false;
     //是否需要显示权限
     var isShow : Boolean = false;

    /**
     * Runs after the property initializers above, so the constructor arguments replace those
     * defaults.
     */
    init {
        this.name = name
        this.currentState = currentState
        this.isNeeOpen = isNeeOpen
        this.isShow = isShow
    }

    override fun toString(): String {
        return "PermissonModel(name='$name', currentState=$currentState, isNeeOpen=$isNeeOpen, isShow=$isShow)"
    }


}
