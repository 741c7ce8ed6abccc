/*
 * Appends one timestamped line to a log text file in the external storage root. It resets the file
 * once it grows past 5 MB, and returns false only when the write itself fails.
 */
package com.example.administrator.bluetoothconfigtool.bluetooth.Utils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogData {
	
	/**
	 * 保存运行日志到本地
	 * @param info 运行内容
	 * @return true:添加成功
	 */
		public static boolean mylog(String info) {
			
			File file = new File(Environment.getExternalStorageDirectory()
					.toString() + "/classBlueLogData.txt");
			try {
				   if (file.exists()) {
				    // 5*1024*1024 is 5,242,880 bytes. A larger file is deleted and recreated
				    // empty, so the new entry becomes its first line.
				    if ((file.length()) > (5*1024*1024)){
				    //log文件大小大于5M 删除log文件，再重新创建
				     file.delete();
				     file.createNewFile();
				     System.out.println(">5M delete");

				    }
				    
				    
				    
				   } else {
				    file.createNewFile();
				   }
				  }catch (Exception e) {
					
				   System.out.println(e.toString());
				  }
			
				
				try (OutputStream os = new FileOutputStream(file, true);
					 BufferedOutputStream bos = new BufferedOutputStream(os)) {
					// Opening in append mode (true) keeps earlier entries. An error while checking
					// or creating the file is only printed, and the write is still attempted here.
					
					// 获取当前时间
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"HH:mm:ss");
					// Entries look like 14:05:09###connected followed by CRLF. Only the time of
					// day is recorded, with no date.
					info = simpleDateFormat.format(date) + "###" + info + "\r\n";
					// The text is encoded as GB2312, so whatever reads the file must decode it
					// with that charset.
					bos.write(info.getBytes("GB2312"));
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.toString());
					return false;
				}
			
			return true;
		}
}
