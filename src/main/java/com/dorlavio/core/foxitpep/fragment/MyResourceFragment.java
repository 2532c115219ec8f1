/*
 * Lists the current user's own resources for the textbook section that contains the displayed
 * page, and lets the user add a picture resource from the camera or gallery or delete one.
 * initData reads bookId and currentPage from the arguments and calls getData, which maps the page
 * to a section and fills datas, the list given to the adapter. A new resource takes this path:
 * permission check, then the source dialog, camera or gallery, onActivityResult, setPicToView, and
 * finally a name dialog that inserts the row into the database and appends it to datas. A delete
 * removes a server-backed resource remotely first and a local one directly. Drag gestures from the
 * list go on to the listener set through setOnDragListener.
 */
package com.dorlavio.core.foxitpep.fragment;

import app.device.Agent;
import app.pdf.support.PepApiService;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.adapter.MyResourceAdapter;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.db.model.Section;
import com.dorlavio.core.foxitpep.model.ResDeleteEvent;
import com.dorlavio.core.foxitpep.model.ResListModel;
import com.dorlavio.core.foxitpep.util.CompressionUtils;
import com.dorlavio.core.foxitpep.util.NoDoubleClickUtils;
import com.dorlavio.core.foxitpep.util.PEPPdfUtils;
import com.dorlavio.core.foxitpep.util.ToastPEP;
import com.dorlavio.core.foxitpep.view.InputTextDilaog;
import com.dorlavio.core.foxitpep.view.PEPZalteroView;
import com.dorlavio.core.libbase.PEPBaseFragment;
import com.dorlavio.core.libcommon.CaptureUtil;
import com.dorlavio.core.libcommon.PermissionUtils;
import com.dorlavio.core.libnet.PEPHttpManager;
import com.dorlavio.core.uibase.PEPPhotoPageFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyResourceFragment  extends PEPBaseFragment {

    public TextView tvBuild;
    public RecyclerView rvMyresource;
    public TextView tvEmpty;
    public TextView tvDelete;
    /**
     * Built over datas in initView, so this fragment changes datas and then calls
     * notifyDataSetChanged; its editing flag switches the rows into delete mode.
     */
    public MyResourceAdapter myResourceAdapter;


    public PEPPdfUtils pepPdfUtils=new PEPPdfUtils();
    /**
     * Rows on show, filled by getData and extended or shrunk by setPicToView and deleteRes; list
     * positions from the adapter index into it.
     */
    public List<Resource> datas=new ArrayList<>();

    public PEPZalteroView viewPepZaltero;
    public String bookId;
    /**
     * Page number as passed in by the viewer; getData converts it with getRealPage, and
     * setPicToView passes it unchanged when building a new resource.
     */
    public int currentPage;

    public MyResourceFragment() {
    }

    public MyResourceFragment(PEPZalteroView viewPepZaltero, String mCurrentBookId, int currentPage) {

        this.viewPepZaltero=viewPepZaltero;
        this.bookId=mCurrentBookId;
        this.currentPage=currentPage;
        // Kept as arguments too, so a panel the system re-creates shows the same book and page.
        Bundle args=new Bundle();
        args.putString("bookId",mCurrentBookId);
        args.putInt("currentPage",currentPage);
        setArguments(args);
    }

    @Override
    public int getLayoutId() {
        if (PepApp.isPrimaryStudent())
            return R.layout.fragment_resource;
        else
            return R.layout.fragment_resource;
    }

    @Override
    public void initView() {

        tvBuild = findViewById(R.id.tv_build);
        tvDelete=findViewById(R.id.tv_delete);
        rvMyresource = findViewById(R.id.rv_myresource);
        tvEmpty = findViewById(R.id.tv_empty);



        //recyclerview相关配置
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        layoutmanager.setOrientation(RecyclerView.VERTICAL);
        rvMyresource.setLayoutManager(layoutmanager);
        //指定Adapter ,适配器对象的具体传参参见自定义Adapter的创建方法
        myResourceAdapter = new MyResourceAdapter( datas,getActivity());
        rvMyresource.setAdapter(myResourceAdapter);

    }

    @Override
    public void initData() {
        // Argument values replace the fields; with the no-argument constructor and no arguments,
        // bookId stays null and currentPage stays 0.
        if(getArguments()!=null){
            bookId=getArguments().getString("bookId");
            currentPage=getArguments().getInt("currentPage");
        }
        Agent.postEvent("jx200045",bookId);
        // getData fills datas but does not notify the adapter itself.
        getData(bookId,currentPage);
        tvBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double taps are ignored; both camera and storage permission must already be
                // granted to open the source dialog, otherwise a dialog explains why, and its left
                // button starts the permission request.
                if (!NoDoubleClickUtils.isDoubleClick()){
                    boolean granted = PermissionUtils.isGranted(getActivity(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(granted){
                        showSwitchDialog();
                    }
                    else{
                        CommonDialogFragment commonDialogFragment = new CommonDialogFragment("新建资源功能,需要授权相机权限和存储空间权限","去授权","取消");
                        commonDialogFragment.show(getActivity().getSupportFragmentManager(),"CommonDialogFragmentRes");
                        commonDialogFragment.setOnSelectListener(new CommonDialogFragment.OnSelectListener() {
                            @Override
                            public void onLeftSelected() {
                                requestPermission();
                            }

                            @Override
                            public void onRightSelected() {

                            }
                        });
                    }
                }
            }
        });


        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the adapter between normal and delete mode, changes the label to
                // match ("删除" to enter, "取消" to leave) and redraws every row.
                if(myResourceAdapter!=null){
                    if(myResourceAdapter.editing){
                        tvDelete.setText("删除");
                        myResourceAdapter.editing=false;
                        myResourceAdapter.notifyDataSetChanged();
                    }
                    else{
                        tvDelete.setText("取消");
                        myResourceAdapter.editing=true;
                        myResourceAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // The adapter reports row taps by position, delete requests with the Resource itself, and
        // drags.
        myResourceAdapter.listener=new MyResourceAdapter.OnResourceActionListener() {
            @Override
            public void onClick(int position) {
                try{
                    Agent.postEvent("jx200154",bookId);
                    Agent.postEvent("jx200057","所有资源预览开始");
                    // position indexes into datas, so it must follow the adapter's order; an
                    // out-of-range index or any other failure here is caught and only printed.
                    Resource resource=datas.get(position);
                        PEPPhotoPageFragment pepPhotoPageFragment = new PEPPhotoPageFragment();
                        ArrayList<String> urls=new ArrayList<>();
                        String loaclPath = resource.loaclPath;
                        // loaclPath is preferred and filePath is the fallback; either is relative,
                        // e.g. app path "/files/" plus "res/a.jpg" gives "/files/res/a.jpg".
                        if (loaclPath==null || loaclPath.isEmpty()) {
                            loaclPath=resource.filePath;
                        }
                        urls.add(getAppFilePath()+loaclPath);
                        pepPhotoPageFragment.addUrls(urls);
                    pepPhotoPageFragment.show(getActivity().getSupportFragmentManager(), "PEPPhotoPageFragment");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDelete(Resource resource) {

                CommonDialogFragment commonDialogFragment = new CommonDialogFragment("确定要删除这条资源吗？","确定","取消");
                commonDialogFragment.show(getActivity().getSupportFragmentManager(),"CommonDialogFragmentRes");
                commonDialogFragment.setOnSelectListener(new CommonDialogFragment.OnSelectListener() {
                    @Override
                    public void onLeftSelected() {
                        deleteRes(resource);
                    }

                    @Override
                    public void onRightSelected() {

                    }
                });
            }

            @Override
            public void onDrag() {
                // Passed to the outer drag listener, which stays null until setOnDragListener is
                // called.
                if(listener!=null)
                    listener.onDrag();
            }
        };


    }

    public void deleteRes(Resource resource){

        // "3" marks a server-backed resource: the server removal is sent, and only when the reply
        // body carries operation code 110 are the database row and file removed and the event
        // posted; a transport failure shows a toast.
        if("3".equals(resource.resourcePosition)){ //线上资源
            HashMap<String,Object> params=new HashMap<>();
            params.put("id",resource.resourceId);
            getResListModelCall(params).enqueue(new Callback<ResListModel>() {
                @Override
                public void onResponse(Call<ResListModel> call, Response<ResListModel> response) {
                    ResListModel resListModel = response.body();
                    if(resListModel!=null && resListModel._APP_RESULT_OPT_CODE==110){
                        getBookDataBase().getResourceDao().deleteResource(resource);
                        File resFile=new File(getAppFilePath()+resource.filePath);
                        if(resFile.exists()){
                            resFile.delete();
                        }
                        if(resource.ctreePos!=null && !resource.ctreePos.isEmpty()){
                            // The delete event goes out only for resources with a non-empty
                            // ctreePos, for both the online and local branches.
                            EventBus.getDefault().post(new ResDeleteEvent(resource.resourceId,resource.filePath));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResListModel> call, Throwable t) {
                    ToastPEP.show("资源获取失败CODE:-1");
                }
            });
        }
        else{ //本地资源
            getBookDataBase().getResourceDao().deleteResource(resource);
            File resFile=new File(getAppFilePath()+resource.filePath);
            if(resFile.exists()){
                resFile.delete();
            }
            if(resource.ctreePos!=null && !resource.ctreePos.isEmpty()){
                EventBus.getDefault().post(new ResDeleteEvent(resource.resourceId,resource.filePath));
            }
        }


        // The list entry is removed straight away, before any server reply arrives, so it leaves
        // the screen whatever the server answers.
        if(myResourceAdapter!=null){
            datas.remove(resource);
            // Emptying the list shows the empty view; nothing here hides it again.
            if(datas.size()==0){
                tvEmpty.setVisibility(View.VISIBLE);
            }
            myResourceAdapter.notifyDataSetChanged();
        }
    }

    public interface OnDragListener{
        void onDrag();
    }

    /**
     * Receives drags forwarded from the adapter; may be null.
     */
    public OnDragListener listener;

    public void setOnDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    public String getAppFilePath() {
        return PepApp.getAppFilePath();
    }

    public String getCurrentUserId() {
        return PepApp.getCurrentUserId();
    }


    public BookDataBase getBookDataBase() {
        return PepApp.getBookDataBase();
    }

    /**
     * Only builds the Retrofit call; deleteRes enqueues it, so the request runs asynchronously and
     * the callback comes back later on Android's main thread.
     */
    public Call<ResListModel> getResListModelCall(HashMap<String, Object> params) {
        PepApiService service = PEPHttpManager.getInstance().getService(PepApiService.class);
        return service.removeResource(params);
    }

    public void getData(String bookId,int currentPage){

        // getRealPage returns -1 when the page cannot be mapped; then nothing is loaded and the
        // list and empty view stay as they were.
        int realPage = pepPdfUtils.getRealPage(bookId, currentPage);
        if(realPage==-1) return;

        BookDataBase bookDataBase = getBookDataBase();
        // The lookup uses the field this.bookId, not the parameter; from initData the two are the
        // same. The section is keyed by the real page as a string, e.g. realPage 12 becomes "12".
        Section section = bookDataBase.getSectionDao().getSectionByPagenum(this.bookId, realPage + "");
        if(section!=null){
            // Only the current user's resources of type WD_RES in this book and section are
            // fetched.
            List<Resource> myResourceList = bookDataBase.getResourceDao().getMyResourceList(getCurrentUserId(), this.bookId, Resource.ResourceType.WD_RES, section.id);
            if(myResourceList!=null && myResourceList.size()!=0){
                tvEmpty.setVisibility(View.GONE);
                // datas is cleared only when the query returns rows; entries whose fileFormat is
                // ".note" are skipped, so a section holding only notes ends with an empty list
                // while the empty view stays hidden.
                datas.clear();
                for (int i = 0; i < myResourceList.size(); i++) {
                    Resource resource = myResourceList.get(i);
                    if (!".note".equals(resource.fileFormat)) {
                        datas.add(resource);
                    }
                }
            }
            else{
                tvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openCamera() {

        // Named after the current time in milliseconds plus ".jpg"; kept in a field because
        // onActivityResult decodes this same file after the camera returns.
        outFile = new File(getActivity().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        Uri uri = CaptureUtil.getUri(getActivity(), outFile);
        CaptureUtil.takePicture(getActivity(), uri, PHOTO_REQUEST_TAKEPHOTO);
    }

    //获取相册时使用
    public static final int REQUESTCODE_PICK = 1;
    //裁剪头像时使用
    public static final int REQUESTCODE_CUTTING = 2;
    /**
     * Request codes passed to the gallery and camera launches and matched again in
     * onActivityResult.
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 3;
    public File outFile;
    public Bitmap currentBitmap;

    /**
     * Adds the naming dialog with commitAllowingStateLoss, so it also works when called from
     * onActivityResult; once a name is entered, a resource is built from bookId, the name, the
     * bitmap and currentPage.
     */
    private void setPicToView(Bitmap photo) {
            Agent.postEvent("jx200046",bookId);
            InputTextDilaog inputTextDilaog = new InputTextDilaog(getResources().getString(R.string.resource_name));
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(inputTextDilaog, "InputTextDilaog")
                    .commitAllowingStateLoss();
            inputTextDilaog.setOnAddMarkListener(new InputTextDilaog.OnAddMarkListener() {
                @Override
                public void onClick(String text) {
                    // A null bitmap still shows the dialog, but confirming it then does nothing; a
                    // null resource means no section was found for the page.
                    if (photo != null) {
                        Resource resource=pepPdfUtils.getResResource(bookId,text,photo,currentPage);
                        if(resource!=null){
                            // The row id goes onto the listed resource, so a later delete reaches this row.
                            resource.localId = getBookDataBase().getResourceDao().insertResource(resource);
                            datas.add(resource);
                            tvEmpty.setVisibility(View.GONE);
                            myResourceAdapter.notifyDataSetChanged();
                        }
                        else{
                            ToastPEP.show("找不到章节信息,创建失败");
                        }

                    }
                }
            });
        }


    private void takePhoto() {
        openCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is not checked; both handled codes decode a bitmap and hand it to
        // setPicToView, and super is called for every code.
        switch (requestCode) {
            case REQUESTCODE_PICK:
                try {
                    if (intent == null || intent.getData() == null) {
                        return;
                    }
                    Uri uri = intent.getData();
                    // The lower-cased display name must contain one of the three extensions, e.g.
                    // "IMG_1.PNG" becomes "img_1.png" and passes; an empty name from
                    // getFileRealNameFromUri fails the check and shows the toast.
                    String realPath = getFileRealNameFromUri(getActivity(),uri).toLowerCase();
                    if(!realPath.contains(".jpg") && !realPath.contains(".png") && !realPath.contains(".jpeg")){
                        ToastPEP.show("选择失败，目前只支持jpg,png,jpeg三种类型的资源");
                        break;
                    }

                    // A bitmap that cannot be decoded ends in the same toast as a wrong extension.
                    Bitmap photo = CompressionUtils.getBitmapFromUri(getActivity(), uri);
                    if (photo == null) {
                        ToastPEP.show("选择失败，目前只支持jpg,png,jpeg三种类型的资源");
                        break;
                    }
                    setPicToView(photo);
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    ToastPEP.show("选择失败，目前只支持jpg,png,jpeg三种类型的资源");
                    e.printStackTrace();
                }
                break;

            case PHOTO_REQUEST_TAKEPHOTO:
                try {
                    // outFile was set by openCamera before the camera started; if decoding throws,
                    // the generic catch shows the toast.
                    Uri uri = Uri.fromFile(outFile);
                    Bitmap photo = CompressionUtils.getBitmapFromUri(getActivity(), uri);
                    setPicToView(photo);
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    ToastPEP.show("选择失败，目前只支持jpg,png,jpeg三种类型的资源");
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns the document's display name, or "" when the context or Uri is null, no DocumentFile
     * can be made, or a lookup throws; DocumentFile.getName can still return null, and the
     * caller's toLowerCase then throws into its generic catch.
     */
    public static String getFileRealNameFromUri(Context context, Uri fileUrl) {
        if (context==null || fileUrl==null ){
            return "";
        }
        try {
            DocumentFile documentFile = DocumentFile.fromSingleUri(context,fileUrl);
            if (documentFile==null)
                return "";
            else
                return documentFile.getName();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

    }

    public void requestPermission(){
        PermissionUtils.permission(getActivity(),Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        // The source dialog opens only when both requested permissions come back
                        // granted; if any permission is permanently denied, a toast is shown and
                        // the app's settings page opens instead.
                        if(permissionsGranted!=null && permissionsGranted.size()==2){
                            showSwitchDialog();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        if(permissionsDeniedForever.size()>0){
                            ToastPEP.show("该功能必须打开相机和存储授权才能正常使用");
                          PermissionUtils.launchAppDetailsSettings(getActivity());
                        }
                    }
                }).request();
    }

    public void showSwitchDialog(){
        // Two choices are offered: "select_first" starts the camera and "select_second" opens the
        // gallery with REQUESTCODE_PICK.
        SwitchDialogFragment switchDialogFragment = new SwitchDialogFragment(null, "相机", "相册", "");
        switchDialogFragment.show(getActivity().getSupportFragmentManager(),"SwitchDialogFragment");
        switchDialogFragment.setOnSwitchPicSourceClickListener(new SwitchDialogFragment.OnSwitchPicSourceClickListener() {
            @Override
            public void onSwitch(String type) {
                if("select_first".equals(type)){
                    takePhoto();
                }
                else if("select_second".equals(type)){
                    CaptureUtil.openPic(getActivity(),REQUESTCODE_PICK);
                }
            }
        });
    }
}
