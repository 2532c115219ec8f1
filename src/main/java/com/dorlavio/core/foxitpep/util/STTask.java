/*
 * Runnable that decrypts a downloaded archive with DecodeFile and unpacks it into either the Hanzi
 * card directory or the evaluation directory, chosen by type. It then deletes both the download
 * and the decrypted copy.
 */
package com.dorlavio.core.foxitpep.util;

import com.dorlavio.core.foxitpep.manager.SubjectToolsManager;
import com.dorlavio.core.foxitpep.util.filedecode.DecodeFile;
import com.dorlavio.core.libcommon.PEPLog;

import java.io.File;

// 下载完成之后 解压
// 汉字 电子评测文件解压（后面可以定义枚举）
public class STTask implements Runnable{
    public File file;
    public byte type = SubjectToolsManager.TYPE_NORMAL;
    public STTask(File file, byte type){
        this.file = file;
        this.type = type;
    }
    @Override
    public void run() {
        // A null or missing file makes the task do nothing.
        if(file != null && file.exists()){
            // 解压 下载文件
            File dir = new File(type == SubjectToolsManager.TYPE_HANZI ? SubjectToolsManager.getHanziCardDir() : SubjectToolsManager.getEvaDir());
            if(!dir.exists()){
                dir.mkdirs();
            }
            // 解压之前 先解密文件
            File eva = null;
            if(type == SubjectToolsManager.TYPE_HANZI){
                // Hanzi downloads are always decrypted to the fixed name cardtool.zip; other types
                // keep the download's own file name.
                eva = new File(SubjectToolsManager.getHanziCardDir(), "cardtool.zip");
            }else {
                eva = new File(SubjectToolsManager.getEvaDir(), file.getName());
            }
            DecodeFile.getInstance().decodeFile(file, eva);
            if(eva.exists()){
                try {
                    // Files are extracted into the directory that holds the decrypted archive. An
                    // exception is only printed, and both files are still deleted below.
                    ZipUtil.unZip(eva.getParentFile().getAbsolutePath(), eva.getAbsolutePath(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 解压之后 删除下载的电子评测压缩包
                file.delete();
                eva.delete();
            } else {
                // When decryption produced no file, the download is left in place.
                PEPLog.e("STTask.java", "ST文件解密失败");
            }
        }
    }
}
