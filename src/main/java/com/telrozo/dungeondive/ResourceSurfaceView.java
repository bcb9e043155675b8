/*
 * Loads app resources by file name and provides small runtime helpers for a SurfaceView-based
 * game: raw bytes, bitmaps wrapped in SpriteImage, MusicPlayer handles, decimal parsing, cleanup
 * and frame pacing. Each lookup strips the extension with baseName and resolves the rest with
 * getIdentifier, so "map.dat" is looked up as raw resource "map". lastFrameTime is the only field
 * changed after construction.
 */
package com.telrozo.dungeondive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceSurfaceView extends SurfaceView{
    /**
     * inScaled=false keeps decoded bitmaps at their stored pixel size instead of scaling them for
     * screen density, and ARGB_8888 keeps full color and alpha.
     */
    static final BitmapFactory.Options decodeOptions =new BitmapFactory.Options();
    Context context=null;
    long lastFrameTime=System.currentTimeMillis();
    
    static{
        decodeOptions.inScaled=false;
        decodeOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
    }

    public ResourceSurfaceView(Context context){
        super(context);
        this.context=context;
    }

    /**
     * A missing raw resource makes openRawResource fail inside readRawResource, giving an empty
     * array, so this returns 0. target must hold at least the resource's full length.
     */
    int loadRawInto(String name,byte[] target){
        Resources resources=getContext().getResources();
        int resourceId=resources.getIdentifier(baseName(name),"raw",getContext().getPackageName());
        byte[] data=this.readRawResource(resourceId);
        int length=data.length;
        for(int i=0;i<length;i++)
            target[i]=data[i];
        
        return length;
    }

    /**
     * Reads at most 16 bytes from offset and stops at the first byte that is neither a digit nor
     * '-'. Any '-' flips the sign of the whole result: "-42," gives -42 and "12-3" gives -123. A
     * non-digit at offset gives 0.
     */
    int parseInt(byte[] bytes,int offset){
        int result=0;
        int sign=1;
        int length=bytes.length;
        for (int i=offset;i<offset+16&&i<length;i++){
            int code=(char)bytes[i];
            if(code=='-'){
                sign=-1;
            }
            else if(48<=code&&code<=57){
                result=(result*10+(code-48));
            }
            else{
                return result*sign;
            }
        }

        return result*sign;
    }

    SpriteImage createBitmapHolder(int width, int height){
        SpriteImage imageHolder=new SpriteImage();
        imageHolder.bitmap=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        return imageHolder;
    }

    MusicPlayer createSoundHandle(String name, int flag){
        MusicPlayer soundHandle=new MusicPlayer();
        Resources resources=getContext().getResources();
        int resourceId=resources.getIdentifier(this.baseName(name),"raw",getContext().getPackageName());
        if(resourceId==0)
            soundHandle=null;
        
        else
            soundHandle.player=MediaPlayer.create(this.context,resourceId);
        
        return soundHandle;
    }

    /**
     * Keeps only the characters before the first dot: "bg.png" gives "bg", and a name without a
     * dot is returned whole.
     */
    String baseName(String filename){
        int length=filename.length();
        String result="";
        for(int i=0;i<length;i++){
            if(filename.charAt(i)=='.')
                break;
            
            result=result+filename.charAt(i);
        }
        return result;
    }

    /**
     * Sleeps so that calls are at least 1000/targetFps ms apart, measured from the end of the
     * previous call. At 30 fps the target is 33 ms, so after 20 ms it sleeps 13. It skips the
     * sleep for an fps of 0 or below, a clock that went backwards, a gap of 10 s or more, or an
     * fps above 1000, where integer division makes the target 0.
     */
    void limitFrameRate(long targetFps){
        boolean needSleep=true;
        long now=System.currentTimeMillis();
        if(targetFps<0){
            targetFps=0;
        }
        if(targetFps==0){
            needSleep=false;
        }
        else{
            if(now<0 ||now<this.lastFrameTime)
                needSleep=false;
            else if(now>=this.lastFrameTime+10000)
                needSleep=false;
            else if(now-this.lastFrameTime>=1000/targetFps)
                needSleep=false;
                
            else{
                int sleepMs=(int)((int)(1000/targetFps)-(now-this.lastFrameTime));
                if(sleepMs<1)
                    sleepMs=1;
                
                try{
                    Thread.sleep(sleepMs);
                }
                catch(Exception e1){
                }
            }
        }
        if(!needSleep){
            try{
                Thread.sleep(0);
            }
            catch(Exception e){
            }
        }
        // Stamped after any sleep, so the next interval starts when this frame is released.
        this.lastFrameTime=System.currentTimeMillis();
    }

    /**
     * Recycles the bitmap's native memory and nulls the field, so a second call on the same holder
     * does nothing.
     */
    void recycleBitmap(SpriteImage std){
        if(std!=null){
            if(std.bitmap!=null){
                std.bitmap.recycle();
                System.gc();
            }
            std.bitmap=null;
        }
    }

    /**
     * Only switches looping on for a non-null handle; the player is neither stopped nor released
     * here.
     */
    void releaseSound(MusicPlayer soundHandle){
        if(soundHandle!=null)
            soundHandle.setLooping(true);
    }

    byte[] readRawResource(int id){
        InputStream inputStream=null;
        Resources resources=getContext().getResources();
        byte[] buffer=new byte[(1024*1024)];
        // Created first, so a resource that can't be opened reads as no bytes.
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        try{
            inputStream=resources.openRawResource(id);
            
            while(true){
                int readSize=inputStream.read(buffer);
                if(readSize<=0)
                    break;
                
                byteArrayOutputStream.write(buffer,0,readSize);
            }
            byteArrayOutputStream.close();
            inputStream.close();
        }
        catch(Exception e){
            try{
                if(inputStream!=null)
                    inputStream.close();
                if(byteArrayOutputStream!=null)
                    byteArrayOutputStream.close();
            }
            catch(Exception e1){
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns null when no drawable has that base name, and otherwise decodes the image with
     * decodeOptions.
     */
    SpriteImage loadDrawable(String name){
        Resources res=getContext().getResources();
        int id=res.getIdentifier(this.baseName(name),"drawable",getContext().getPackageName());
        
        if(id==0)
            return null;
        
        else{
            SpriteImage std=new SpriteImage();
            std.bitmap=BitmapFactory.decodeResource(res,id,decodeOptions);
            return std;
        }
    }

    /**
     * Looping is switched off before stopping. The player is then released and nulled, so later
     * calls find it null and skip this block.
     */
    void stopAndReleaseSound(MusicPlayer soundHandle){
        if(soundHandle!=null){
            if(soundHandle.player!=null){
                soundHandle.player.setLooping(false);
                soundHandle.stop();
                soundHandle.player.release();
                soundHandle.player=null;
            }
            soundHandle.player=null;
        }
    }

    /**
     * Unlike loadRawInto, a missing resource gives null here rather than an empty array.
     */
    byte[] readRawByName(String name){
        Resources resources=this.getContext().getResources();
        int resourceId=resources.getIdentifier(this.baseName(name),"raw",getContext().getPackageName());
        if(resourceId==0)
            return null;
        
        else
            return this.readRawResource(resourceId);
    }
}
