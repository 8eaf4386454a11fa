/*
 * Full-screen PopupWindow that shows a three-column grid of module entries over a blurred snapshot
 * of the calling activity. The constructor builds everything: it inflates the layout, snapshots
 * and blurs the background, wires tap-to-dismiss and attaches the inner Adapter. That Adapter
 * reads the same mData list. The overridden showAtLocation shows the window and then plays a
 * fade-and-scale entrance. Tapping an enabled entry opens its Weex page through WXPageNavigator;
 * tapping a disabled one shows an error dialog instead.
 */
package com.dalvomex.hap.fv.modules.work.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.modules.work.business.SimulationBean;
import com.dalvomex.hap.fv.modules.work.ui.adapter.WorkAdapter;
import com.dalvomex.hap.fv.utils.UIScreenUtils;
import com.dalvomex.hap.fv.weex.WXPageNavigator;
import com.dalvomex.hap.fv.weex.WeexPageMapping;
import com.dalvomex.hap.plugin.android.uikit.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderPopup extends PopupWindow {

     private Context mContext;
     private View contentView;
     private RecyclerView recycler;
     private List<SimulationBean> mData;
     private CardView cardView;

     /**
      * The context is cast to Activity for the screenshot, so any other Context throws
      * ClassCastException here. The data list is stored by reference: the grid reads it directly,
      * and later changes to it are not announced to the adapter.
      */
     public FolderPopup(Context context, List<SimulationBean> data) {
           super();
           mContext = context;
           this.mData = data;
           contentView = LayoutInflater.from(context).inflate(R.layout.popup_folder_work, null);
           cardView = contentView.findViewById(R.id.cardView);

           // Captures the view with the rooterView id from the caller's window as a bitmap. The
           // popup therefore has to be built after that view has been laid out, or the snapshot
           // will not show it.
           Bitmap bitmap = UIScreenUtils.INSTANCE.shotView((Activity)context,com.dalvomex.hap.fv.cloud.R.id.rooterView);
           ImageView background = contentView.findViewById(R.id.bg_folder);
           // fastBlur first scales the bitmap down to 15% and then blurs it with radius 10, which
           // is much cheaper than blurring at full size.
           background.setImageBitmap(ImageUtils.fastBlur(bitmap,0.15f,10));

           // A tap on the content root, outside any child that handles clicks itself, closes the
           // popup.
           contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     dismiss();
                }
           });
           // Giving the blurred image its own listener makes it clickable. Taps on it are
           // therefore consumed here and only logged, and they do not reach the dismiss listener
           // on contentView.
           background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     Log.d(FolderPopup.class.getName(),"click");
                }
           });

           recycler = contentView.findViewById(com.dalvomex.hap.fv.cloud.R.id.recycler);
           // Three columns, so for example 7 entries lay out as 3 rows of 3, 3 and 1.
           recycler.setLayoutManager(new GridLayoutManager(mContext,3));
           recycler.setAdapter(new Adapter());

           //设置弹出窗体的View
           this.setContentView(contentView);
           //设置弹出窗体的高
           this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
           //设置弹出窗体的宽
           this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
           //设置弹出窗体可点击
           this.setOutsideTouchable(true);
           // Focusable lets the popup take key events such as Back, which dismisses it.
           this.setFocusable(true);

           // 0xFFFFFF has an alpha byte of zero, so this drawable is fully transparent. A non-null
           // background is what lets PopupWindow handle outside touches and Back dismissal on some
           // platform versions.
           ColorDrawable dw = new ColorDrawable(0xFFFFFF);
           //设置弹出窗体的背景
           this.setBackgroundDrawable(dw);

     }


     /**
      * This has the same signature as PopupWindow.showAtLocation, so it overrides it even without
      * the annotation. Showing the popup through any other method, such as showAsDropDown, skips
      * the animation. The animators start only after the window is shown: the whole content fades
      * from 0.2 to full opacity while the card grows from 20% to full size, all three together
      * over 400 ms.
      */
     public void showAtLocation(View parent, int gravity, int x, int y){
          super.showAtLocation(parent, gravity, x, y);
          ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView,"alpha",0.2f,1f);

          ObjectAnimator scaleX = ObjectAnimator.ofFloat(cardView,"scaleX",0.2f,1f);

          ObjectAnimator scaleY = ObjectAnimator.ofFloat(cardView,"scaleY",0.2f,1f);

          AnimatorSet set = new AnimatorSet();
          set.playTogether(alpha,scaleX,scaleY);
          set.setDuration(400);
          set.start();
     }

     class Adapter extends RecyclerView.Adapter<Adapter.Holder>{

          @Override
          public Adapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {

               // Passing the parent with attachToRoot false applies the grid's layout parameters
               // without adding the view, because RecyclerView attaches item views itself.
               return new Holder(LayoutInflater.from(mContext).inflate(R.layout.work_myapply,parent,false));
          }

          @Override
          public void onBindViewHolder(Adapter.Holder holder, int position) {

               Glide.with(mContext).load(mData.get(position).getImagePath()).into(holder.imageView);
               holder.textView.setText(mData.get(position).getName());
               // The listener is set again on each bind and captures the position given at bind
               // time.
               holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         clickMyApply(position);
                    }
               });

          }

          @Override
          public int getItemCount() {
               return mData.size();
          }

          /**
           * Only entries whose isEnabled is true navigate. The page URL comes from WeexPageMapping
           * for the entry's module code and function code with "index". An encoded moduleName is
           * then appended: "&" is used if the URL already has a query, otherwise "?". For example,
           * "page.js?a=1" becomes "page.js?a=1&moduleName=…".
           */
          private void clickMyApply(int position){
               if (mData.get(position).isEnable()){
                    String url = WeexPageMapping.getWXPageUrl(mContext,mData.get(position).getModuleCode(),
                            mData.get(position).getFunctionCode(),"index");
                    if (url != null && url.contains("?")){
                         url = url + "&moduleName="+ WorkAdapter.encodeURI(mData.get(position).getName());
                    }else {
                         url = url + "?moduleName="+ WorkAdapter.encodeURI(mData.get(position).getName());
                    }
                    // The URL carries the encoded name, while options carry the raw name, so the
                    // target page receives it in both forms.
                    Map<String, Object> params = new HashMap<>();
                    params.put("url", url);
                    Map<String, String> options = new HashMap<>();
                    options.put("moduleName", mData.get(position).getName());
                    params.put("options", options);

                    WXPageNavigator.startWXPageActivity(mContext, params);
               }else {
                    new LoadingDialog.Builder(mContext)
                        .showError("您没有该权限");
               }
          }

          /**
           * Caches the item's root view, icon and label, so binding a row does not repeat the
           * findViewById lookups.
           */
          class Holder extends RecyclerView.ViewHolder{

               View view;
               ImageView imageView;
               TextView textView;

               public Holder(View itemView) {
                    super(itemView);
                    view = itemView;
                    imageView = itemView.findViewById(R.id.myapply_imageView);
                    textView = itemView.findViewById(R.id.myapply_textview);

               }
          }
     }

}
