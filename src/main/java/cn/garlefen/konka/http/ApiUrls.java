/*
 * Holds the server endpoint addresses as interface constants, each built by appending a path to
 * serverUrl. Because serverUrl comes from a native method call, none of these are compile-time
 * constants: they are computed together the first time any field is read, which also loads the
 * native library through MyServerJNI, and any failure there is thrown from that first access.
 */
package cn.garlefen.konka.http;

public interface ApiUrls {
    /**
     * 服务器地址
     */
    String serverUrl = MyServerJNI.getServerUrl();

    /**
     * Each path is appended with no separator, so any trailing slash must come from serverUrl;
     * with a base ending in a slash, loginUrl becomes that base followed by account/Login. Paths
     * are sent exactly as written, including mixed letter case such as account and Account.
     */
    String registerUrl = serverUrl + "account/Register";
    String limitSendCodeUrl = serverUrl + "Account/LimitSendCode";
    String getAreasUrl = serverUrl + "devices/GetAreas";
    String getDevicesUrl = serverUrl + "devices/GetDevices";
    String addDeviceUrl = serverUrl + "devices/AddDevice";
    String loginUrl = serverUrl + "account/Login";
    String sendCodeUrl = serverUrl + "account/SendCode";
    String backPassUrl = serverUrl + "account/BackPass";
    String updatePasswordUrl = serverUrl + "Account/UpdtePassword";
    String validatePassUrl = serverUrl + "account/ValiPass";
    String setPassUrl = serverUrl + "account/SetPass";
    String backSendUrl = serverUrl + "Account/BackSend";
    String setBackPassUrl = serverUrl + "account/SetBackPass";
    /**
     * These host and scene entries mix the FbDevices and FBDevices spellings and are used as
     * written.
     */
    String insertHostUrl = serverUrl + "FbDevices/InsertHost";
    String addSceneUrl = serverUrl + "FBDevices/AddScene";
    String getScenesUrl = serverUrl + "FBDevices/GetScenes";
    String deleteSceneUrl = serverUrl + "FBDevices/DeleteScene";
    String insertFeedBackUrl = serverUrl + "Account/InsertFeedBack";
    String updateSceneUrl = serverUrl + "FbDevices/UpdateScene";
    String updateNameUrl = serverUrl + "Account/UpdateName";
    String getHostsUrl = serverUrl + "FbDevices/GetHosts";
    String deleteHostUrl = serverUrl + "FbDevices/DeleteHost";
    /**
     * The entries from getKeyNoUrl to delGroupUrl all share the EtGroups prefix;
     * addEtGroupDeviceUrl differs from addDeviceUrl only in that prefix, since both end in
     * AddDevice.
     */
    String getKeyNoUrl = serverUrl + "EtGroups/GetKeyNo";
    String addStudyUrl = serverUrl + "EtGroups/AddStudy";
    String delStudyUrl = serverUrl + "EtGroups/DelStudy";
    String addKey2Url = serverUrl + "EtGroups/AddKey2";
    String getKey2Url = serverUrl + "EtGroups/GetKey2";
    String updateKey2Url = serverUrl + "EtGroups/UpdateKey2";
    String updateNewDeviceUrl = serverUrl + "EtGroups/UpdateNewDevice";
    String delKey2Url = serverUrl + "EtGroups/DelKey2";
    String getStudyUrl = serverUrl + "EtGroups/GetStudy";
    String updateStudyUrl = serverUrl + "EtGroups/UpdateStudy";
    String updateStudysUrl = serverUrl + "EtGroups/UpdateStudys";
    String getEtGroupListUrl = serverUrl + "EtGroups/GetEtGroupList";
    String getNewGroupUrl = serverUrl + "EtGroups/GetNewGroup";
    String addGroupUrl = serverUrl + "EtGroups/AddGroup";
    String getGroupUrl = serverUrl + "EtGroups/GetGroup";
    String getNewDeviceUrl = serverUrl + "EtGroups/GetNewDevice";
    String addEtGroupDeviceUrl = serverUrl + "EtGroups/AddDevice";
    String delGroupUrl = serverUrl + "EtGroups/DelGroup";
    /**
     * The four linkage entries share the Linkages prefix.
     */
    String addLinkageUrl = serverUrl + "Linkages/AddLinkage";
    String getLinkagesUrl = serverUrl + "Linkages/GetLinkages";
    String delLinkageUrl = serverUrl + "Linkages/DelLinkage";
    String updateLinkageUrl = serverUrl + "Linkages/UpdateLinkage";
    String getVersionUrl = serverUrl + "Account/GetVersion";
    /**
     * Entries from here through getBuildingUrl all use the FbDevices prefix.
     */
    String getCatEyesUrl = serverUrl + "FbDevices/GetCatEyes";
    String insertCatEyeUrl = serverUrl + "FbDevices/InserCatEye";
    String deleteCatEyeUrl = serverUrl + "FbDevices/DeleteCatEye";
    String openPushUrl = serverUrl + "FbDevices/OpenPush";
    String getStateUrl = serverUrl + "FbDevices/GetState";
    String closePushUrl = serverUrl + "FbDevices/ClosePush";
    String deletePushHostUrl = serverUrl + "FbDevices/DeletePhshHost";
    String renameDeviceUrl = serverUrl + "FbDevices/RenameDeviceName";
    String openModuleUrl = serverUrl + "FbDevices/OpenModule";
    String getModuleUrl = serverUrl + "FbDevices/GetModule";
    String isOpenCameraUrl = serverUrl + "FbDevices/IsOpenCamera";
    String insertCameraUrl = serverUrl + "FbDevices/InsertCamera";
    String updateCameraUrl = serverUrl + "FbDevices/UpdateCamera";
    String delCameraUrl = serverUrl + "FbDevices/DelCamera";
    String initCameraUrl = serverUrl + "FbDevices/InitCamera";
    String updateCameraPwdUrl = serverUrl + "FbDevices/UpdateCameraPwd";
    String getCameraUrl = serverUrl + "FbDevices/GetCamera";
    String isSendCameraUrl = serverUrl + "FbDevices/IsSendnCamera";
    String getCatEyesModelUrl = serverUrl + "FbDevices/GetCatEyesModel";
    String catEyePropertyUrl = serverUrl + "FbDevices/CatEyeProperty";
    String getBuildingUrl = serverUrl + "FbDevices/GetBuilding";
    /**
     * The remaining entries use Account, except stopSendUrl, whose prefix is Rollupcn.
     */
    String contrastCatEyesUrl = serverUrl + "Account/ContrastCatEyes";
    String getPatchUrl = serverUrl + "Account/GetPatch";
    String stopSendUrl = serverUrl + "Rollupcn/StopSend";
    String getQuestionUrl = serverUrl + "Account/GetQuestion";

}
