/*
 * Static helpers for an Android app. They read boolean flags and a stored number from string
 * resources through ResourcesUtil, round and template-format strings, truncate text, validate
 * phone and email input, convert bitmaps and dates, and build intents that open links or install
 * packages. Two parsers turn download descriptors (plain key lines or XML) into a two-slot array:
 * slot 0 holds the download address and slot 1 the notify address. execCommand runs shell commands
 * through su and fills a CommandResult. The public DEBUG flag is the only shared mutable state: it
 * gates verbose logging and makes both integrity checks report unmodified while it is true.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.garvezo.openx.resource.CommandResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 工具类
 * 
 */
public class OpenUtil {

	/** 日志调试使用的TAG **/
	private static final String TAG = "OpenUtil";

	/** 调试模式是否打开 **/
	public static boolean DEBUG = true;
	
    /**
     * 读取配置资源中的布尔值    "true" 或 "false"
     * @param resName 资源名
     * @return 开启或关闭
     */
	public static boolean getConfig(final String resName) {
		// A missing or empty resource yields false. Boolean.parseBoolean ignores case and treats
		// any other text as false, so "TRUE" gives true and "yes" gives false.
		String val = ResourcesUtil.getRString(resName);
		boolean ret = false;
		if(!TextUtils.isEmpty(val)) {
			ret = Boolean.parseBoolean(val);
		}
		return ret;
	}

	/**
	 * 将数字字符串按指定位数四舍五入
	 * 
	 * @param scale
	 *            保留位数
	 * @param dSource
	 *            源数据
	 * @return float (4舍5入)
	 */
	public static float getRound(int scale, String dSource) {
		// Null or empty input returns 0 instead of throwing.
		if (TextUtils.isEmpty(dSource)) {
			return 0;
		}
		// Non-numeric text such as "abc" makes the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal deSource = new BigDecimal(dSource);
		// Rounding happens in decimal before the float conversion. Scale 2 turns "3.145" into
		// 3.15, then the nearest float. A negative scale rounds left of the point, so scale -1
		// turns "125" into 130.
		float fSource = deSource.setScale(scale, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		return fSource;
	}

	/**
	 * 调试打印日志工具
	 */
	public static void log(String tag, String message) {
		log(tag, message, false);
	}

	/**
	 * 调试打印日志工具
	 */
	public static void log(String tag, String message, boolean isAlwaysPrint) {
		// isAlwaysPrint bypasses DEBUG. Both branches log at verbose level and print a null
		// message as "(null)".
		if (isAlwaysPrint) {
			Log.v(tag, message == null ? "(null)" : message);
		} else if (DEBUG) {
			Log.v(tag, message == null ? "(null)" : message);
		}
	}

	/**
	 * 调试打印日志工具
	 */
	public static void log(String message) {
		// Uses the fixed tag "Open-x" and still honours DEBUG.
		log("Open-x", message, false);
	}

	/**
	 * 以模板的形式格式化字符串
	 * 
	 * <br/>
	 * 1.例: 已有字符串
	 * "接单地址: {0}， 接单电话：{1}"<br/>
	 * 2.调用 format("接单地址: {0}， 接单电话：{1}", "北京", "1231231") 返回
	 * "接单地址：北京， 接单电话：1231231" <br/>
	 * 3.区别:如果传入参数为空则替换为空字符串，与原模板string.format有本质区别
	 * 
	 * @param source
	 *            模板格式字符串
	 * @param args
	 *            参数
	 * @return 格式化后的字符串
	 */
	public static String format(String source, String... args) {
		// Passes replaceZero as false, so empty arguments become "".
		return format(source, false, args);
	}

	/**
	 * 以模板的形式格式化字符串
	 * 
	 * <br/>
	 * 1.例: 已有字符串
	 * "接单地址: {0}， 接单电话：{1}"<br/>
	 * 2.调用 format("接单地址: {0}， 接单电话：{1}", "北京", "1231231") 返回
	 * "接单地址：北京， 接单电话：1231231" <br/>
	 * 3.区别:如果传入参数为空则替换为空字符串，与原模板string.format有本质区别
	 * 4.在单列表中，为了统一整个页面的数值位置的一致性，在传入参数为空时使用replaceZero控制返回为0做替换
	 * 
	 * @param source
	 *            模板格式字符串
	 * @param replaceZero
	 *            传入参数为空时，是否替换为0
	 * @param args
	 *            参数
	 * @return 格式化后的字符串
	 */
	public static String format(String source, boolean replaceZero,
			String... args) {
		String result = source;
		// With no arguments the source comes back unchanged, placeholders included.
		if (args == null || args.length == 0) {
			return result;
		}
		String val = "";
		if (replaceZero) {
			val = "0";
		}
		// Each index i replaces every "{i}", and placeholders without an argument remain.
		// format("{0}-{1}", true, "a", "") yields "a-0". Passes run in order, so an argument
		// containing "{1}" is itself rewritten on the next pass.
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", TextUtils.isEmpty(args[i])
					? val : args[i]);
		}
		return result;
	}

	/**
	 * 获取手机硬件需要的SerialNumber序列号
	 * 
	 * @return serialNumber 序列号
	 */

	public static String getSerialNumber() {
		String serialNumber = null;
		try {
			// SystemProperties is reached by reflection. invoke receives the Class object as
			// receiver, which a static method ignores.
			Class<?> c = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("rawtypes")
			Method get = c.getMethod("get", String.class);
			serialNumber = (String) (get.invoke(c, "ro.serialno"));
		} catch (Exception e) {
			// Any reflection failure is logged and leaves the result null.
			e.printStackTrace();
		}
		return serialNumber;
	}
	
	/**
	 * 获取mac地址（去掉冒号）
	 * @param context
	 * @return macAddr 返回mac地址
	 */

	public static String getMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// The context must be non-null and able to supply the Wi-Fi service.
		WifiInfo info = wifi.getConnectionInfo();
		String macAddr = info.getMacAddress();

		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null or empty
		// address becomes "0".
		if (!TextUtils.isEmpty(macAddr)) {
			macAddr = macAddr.replace(":", "");
			log("macAddr--- " + macAddr);
		} else {
			macAddr = "0";
		}
		return macAddr;
	}
	
	/**
	 * 获取安装apk intent
	 * @param apkFile 文件引用
	 * @return 安装的intent
	 */
	public static Intent getAPKPackageInstallIntent(File apkFile) {
        if(apkFile == null) {
            return null;
        }

        Uri mPackageURI = Uri.fromFile(apkFile);

        String fileName = apkFile.getName().toLowerCase();

        Intent in = new Intent();
        in.setAction(Intent.ACTION_VIEW);

        // The index must be greater than 0, so "x.apk" and "a.apk.bak" match but a name that is
        // just ".apk" does not. Without a match the intent carries no data or type.
        if(fileName.indexOf(".apk") > 0) {
            in.setDataAndType(mPackageURI, "application/vnd.android.package-archive");
        }
        // NEW_TASK lets callers start this intent from a non-activity context.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return in;
    }
	
	/**
	 * 打开网站
	 * @param context 
	 * @param url 链接
	 */
	public static void openUrl(Context context, String url) {
		if (context == null) {
			return;
		}
		// Failures such as no app handling the URL are caught and only logged.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前应用的packageInfo
	 * @param context content
	 * @param mode 获取标志
	 * @return package info
	 */
	public static PackageInfo getPackageInfo(Context context, int mode) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Looks up this app's own package, so the result is null only if the lookup throws
			// NameNotFoundException.
			packageInfo = pm.getPackageInfo(
					context.getPackageName(),
					mode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
	
	/**
	 * 获取当前应用的packageInfo
	 * @param context content
	 * @return package info
	 */
	public static PackageInfo getPackageInfo(Context context) {
	    // Uses GET_CONFIGURATIONS as the default flag.
	    return getPackageInfo(context, PackageManager.GET_CONFIGURATIONS);
	}
	
	/**
	 * 获取本地安装列表
	 * @param context  上下文
	 * @return 本地已安装软件列表
	 */
	public static List<String> getLocalPackages(Context context) {
		// Flag 0 requests only basic package fields. Names keep the order the package manager
		// returns.
		List<PackageInfo> packageInfos = context.getPackageManager().
				getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		for (PackageInfo item : packageInfos) {
			String itemString = item.packageName;
			packageNames.add(itemString);
		}
		return packageNames;
	}
	
	/**
	 * 根据参数，截取3个size长度，并用"..."代替
	 * 
	 * @param source
	 *            需要处理的内容
	 * @param size
	 *            截取后的长度
	 * @return String
	 */
	public static String getFormatString(String source,
			int size,boolean isNeedAppendChar) {
		// An empty or null source with a non-positive size is returned as is, so null stays null.
		if (size <= 0 && TextUtils.isEmpty(source)) {
			return source;
		}
		// An empty source with a positive size becomes that many zeros, so size 3 gives "000".
		if (size > 0 && TextUtils.isEmpty(source)) {
			String value = "";
			for (int i = 0; i < size; i++) {
				value += "0";
			}
			source = value;
			return source;
		}
		if (source.length() <= size) {
			return source;
		}
		// For sizes up to 3, longer text is returned whole, because size - 3 would leave no room
		// before the ellipsis. This also covers non-positive sizes.
		if (source.length() > size && size <= 3) {
			return source;
		}
		
		// With the ellipsis the total length equals size: "abcdefgh" at 6 gives "abc...", and
		// without it gives "abcdef".
		if(isNeedAppendChar){
			return source.substring(0, size - 3) + "...";
		}else{
			return source.substring(0, size);
		}
	}
	
	/**
	 * 根据参数，截取3个size长度，并用"..."代替
	 * 
	 * @param source
	 *            需要处理的内容
	 * @param size
	 *            截取后的长度
	 * @return String
	 */
	public static String getFormatString(String source,
			int size) {
		// Defaults to plain truncation with no ellipsis.
		return getFormatString(source,size,false);
	}

	/**
	 * 判断输入字符串是否为数字   0-9
	 * @param str 字符串
	 * @return 检查结果
	 */
	public static boolean isPhoneNumber(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// matches() must cover the whole string, so only digit strings of any length pass: "0"
		// passes, "+86123" fails.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * 判断输入字符串是否为中国移动号码   
	 * @param str 字符串
	 * @return 检查结果
	 */
	public static boolean isCmccPhone(String str) {
		return isChinaMobileNumber(str);
	}

	/**
	 * 验证是否为中国移动手机号
	 * @param number 手机号
	 * @return 验证结果
	 */
	public static boolean isChinaMobileNumber(String number) {
		// An optional "+86" is followed by 11 digits that start with 1 and one of the listed
		// two-digit prefixes. "13912345678" and "+8613912345678" match, while "13012345678" does
		// not. number must be non-null.
		Pattern p = Pattern
				.compile("(\\+[8][6])?1(3[4-9]|5[7-9]|87|88|5[0-2]|47|82|83|84)[0-9]{8}");
		Matcher m = p.matcher(number);
		return m.matches();
	}
	
	/**
	 * 判断输入字符串是否为Email 
	 * @param text 字符串
	 * @return 检查结果
	 */
	public static boolean isEmailAddrees(String text) {
		String regExp = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9.-]+$";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}
	
	/**
	 * 将bitmap转为字节
	 * 
	 * @param bitmap 图片
	 * @return byte
	 */
	public static final byte[] getBytesFromBitmapRes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value is ignored. A null bitmap returns null.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * 将字节转为Bitmap
	 * 
	 * @param data 字节
	 * @return bitmap 图片
	 */
	public static final Bitmap getBitmapFromBytes(byte[] data) {
		Bitmap bitmap = null;
		try {
			if (data != null) {
				// decodeByteArray returns null for bytes it cannot decode. Null data and any
				// exception also give null.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * 获得指定格式的日期DateFormat
	 * @param format 格式
	 * @return dataformat 日期格式类
	 */
	public static DateFormat getDateFormat(String format) {
		// A fresh instance per call keeps callers from sharing one, since SimpleDateFormat is not
		// thread-safe. It uses the default locale.
		DateFormat dateFormat = new SimpleDateFormat(format);

		return dateFormat;
	}

	/**
	 * 获得格式化后的日期String
	 * @param date 日期
	 * @param format 格式
	 * @return 日期字符串
	 */
	public static final String getFormatDate(Date date, String format) {
		DateFormat dateFormat = new SimpleDateFormat(format);
		// A null date yields "" instead of throwing.
		return date == null ? "" : dateFormat.format(date);
	}

	/**
	 * 获取短日期，    年-月
	 * @return 短日期 年－月
	 */
	public static String getShortMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String yeah = String.valueOf(calendar.get(Calendar.YEAR));

		// Calendar months start at 0, hence the +1. The month is not zero-padded, so March gives
		// "-3", not "-03".
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		return yeah + "-" + month;
	}

	/**
	 * 日期转换 
	 * @param mDate  待转换的源日期
	 * @return  转换后日期
	 */
	public static String convertDate(String mDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		String DateStr = "";
		try {
			// Input must follow the 14-digit year-month-day-hour-minute-second pattern.
			// Unparseable text leaves the result "".
			Date mDateTime = sdf.parse(mDate);

			DateStr = sdf2.format(mDateTime);

		} catch (ParseException e) {
			e.printStackTrace();

		}
		return DateStr;
	}

	/**
	 * Parse the jad content
	 * @param xml String content
	 * @return url array
	 * @throws IOException
	 */
	public static final String[] parseJad(String xml) throws IOException {
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		StringReader stringReader = null;
        BufferedReader reader = null;
		try {
			// Slot 0 collects the jar URL and slot 1 the install-notify URL. Keys match
			// case-insensitively anywhere in a line, and later lines overwrite earlier ones.
			String urls[] = new String[2];
			stringReader = new StringReader(xml);
			reader = new BufferedReader(stringReader);
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if ((line.toLowerCase().contains("MIDlet-Jar-URL".toLowerCase()))) {
					// The value is everything after the first colon, so "Key: value" gives "
					// value" with its space kept. A colon in last position gives "". With no colon
					// idx is -1 and the whole line is kept.
					int idx = line.indexOf(":");
					if (idx < line.length() - 1) {
						urls[0] = line.substring(idx + 1);
					} else {
						urls[0] = "";
					}
				} else if ((line.toLowerCase()
						.contains("MIDlet-Install-Notify"
								.toLowerCase()))) {
					int idx = line.indexOf(":");
					if (idx < line.length() - 1) {
						urls[1] = line.substring(idx + 1);
					} else {
						urls[1] = "";
					}
				}
			}
			// A slot stays null when its key never appears.
			return urls;
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {

            // Both readers are closed on every exit path. A caught read error falls through to
            // return null.
            if(stringReader != null) {
                stringReader.close();
            }

			if (reader != null) {
				reader.close();
			}
		}
		return null;
	}

	/**
	 * OMA xml parse
	 * @param xml String
	 * @return 解析后的内容
	 * @throws XmlPullParserException xml
	 * @throws IOException xml
	 */
	public static final String[] parseOMADownload(final String xml) throws XmlPullParserException, IOException {
		// An empty input returns null before a parser is created. Errors from the factory,
		// setInput or getEventType propagate as the declared exceptions.
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xmlParser = factory.newPullParser();

		xmlParser.setInput(new StringReader(xml));

		String[] sb = new String[2];

		int eventType = xmlParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			try {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				// 开始标签
				case XmlPullParser.START_TAG:

					// Tag names are lowercased, so objectURI and installNotifyURI match in any
					// case.
					String tagName = xmlParser.getName().toLowerCase();

					if ("objecturi".equals(tagName)) {
						// nextText consumes the element's text. A repeated tag overwrites the
						// earlier value.
						sb[0] = xmlParser.nextText();

					} else if ("installnotifyuri".equals(tagName)) {
						sb[1] = xmlParser.nextText();

					}

					break;

				// 结束解析
				case XmlPullParser.END_DOCUMENT:
					break;
				}

				eventType = xmlParser.next();

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return sb;
	}
	
	/**
	 * 获取本地Apk路径
	 * @param context content
	 * @param packageName 包名
	 * @return apk入口
	 */
	public static String getPathWithPackageName(Context context,String packageName){
		final PackageManager packageManager = context.getPackageManager();
		String path = null;
        try {
            final PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // Gives the installed apk's public path. A package that is not installed leaves it
            // null.
            path = pi.applicationInfo.publicSourceDir;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return path;
	}
	
	/**
	 * 判断是否获取了root权限
	 * @return 是否被root
	 */
	public static boolean checkRootPermission() {
	    // Runs echo through su, so true means su started and the shell exited with status 0.
	    return execCommand("echo root").resultCode == 0;
	}
	
	/**
	 * 判断静默安装模式是否支持
	 * @return 是否支持静默安装
	 */
    public static boolean isSilentModeSupported() {
        // Runs pm with no arguments through su and is true only on exit status 0.
        return execCommand("pm").resultCode == 0;
    }
	
	/**
	 * 以su执行命令以及返回执行结果。
	 *
	 * @param command 命令.
	 * @return 执行结果
	 */
	public static CommandResult execCommand(String command) {

	    DataOutputStream os = null;
	    BufferedReader successResult = null;
	    BufferedReader errorResult = null;
	    Process process = null;

	    CommandResult commandResult = new CommandResult();

		try {	
			// Starts a su shell and feeds the command through its standard input.
			process = Runtime.getRuntime().exec("su");

			os = new DataOutputStream(process.getOutputStream());

			os.write(command.getBytes());

			// The newline ends the command, and exit closes the shell so both readers reach end of
			// stream. A bare exit returns the last command's status.
			os.writeBytes("\n");
			os.writeBytes("exit\n");
			os.flush();

			successResult = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			errorResult = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));

			StringBuffer tempBuffer = new StringBuffer();
			String string = "";

			// Standard output is read fully first. Its lines are joined without separators, so
			// "a\nb" becomes "ab".
			while ((string = successResult.readLine()) != null) {
				tempBuffer.append(string);
			}

			commandResult.successMsg = tempBuffer.toString();

			// Only the last line of standard error is kept.
			while ((string = errorResult.readLine()) != null) {
				commandResult.errMsg = string;
			}

			// The exit status is recorded only after both streams are drained. An IOException, for
			// example when su cannot start, leaves the CommandResult fields untouched.
			commandResult.resultCode = process.waitFor();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		    e.printStackTrace();
		} finally {
			// Streams are closed before the process is destroyed, on success and failure alike.
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
    		if(process != null) {
 
    			process.destroy();
    		}
	    }
		return commandResult;
	}
	
	/**
	 * 获取当前版本号
	 * @param context Content
	 * @return app version
	 */
	public static String getAppVersion(Context context) {
        // "1.0" is returned if the lookup throws. A package without a versionName returns null.
        String version = "1.0";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            
        } catch (Exception e) {
        }
        return version;
    }
	
	/**
	 * 根据输入流生成字符串
	 * @param is 输入流
	 * @return 输入流对应字符串
	 */
	public static String convertIs2Str(InputStream is) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(is,"utf-8"));
            StringBuilder sb = new StringBuilder();
 
            String decodedString;

            while ((decodedString = in.readLine()) != null) {
                sb.append(decodedString);
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * 将dp值转换为px值
	 * 
	 * @param res
	 *            资源
	 * @param dp
	 *            当前的dp
	 * @return px值
	 */
	public static int dpToPx(Resources res, int dp) {
		// applyDimension multiplies by the screen density and the cast truncates: 10 dp at 1.5
		// gives 15, and 3 dp at 1.5 gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}
	
	/**
	 * 设置圆角图片
	 * @param strokeWidth 边大小
	 * @param roundRadius 角距离
	 * @param strokeColor 边颜色
	 * @param fillColor 填充颜色
	 * @return drawable
	 */
    public static Drawable getGradientDrawable(int strokeWidth, int roundRadius,
            int strokeColor, int fillColor) {
        // Corner radius and stroke width are in pixels, applied over a solid fill.
        GradientDrawable mDrawable = new GradientDrawable();
        mDrawable.setColor(fillColor);
        mDrawable.setCornerRadius(roundRadius);
        mDrawable.setStroke(strokeWidth, strokeColor);
        return mDrawable;
    }
	
	
	
	/**
	 * 检查dex内容是否被篡改
	 * @param context Content
	 * @return 是否被篡改
	 */
	public static boolean isIllegalModifiedDex(Context context) {
	    try {
			String apkPath = context.getPackageCodePath();
			// Reads the CRC-32 that the apk's zip directory records for classes.dex and compares
			// it with the decimal number stored in the "number" string resource.
			ZipFile zf = new ZipFile(apkPath);
			ZipEntry dexentry = zf.getEntry("classes.dex");
			OpenUtil.log("OpenUtil-dexCrc", dexentry.getCrc()+"");
			// Only IOException is caught, so an absent or non-numeric resource lets
			// NumberFormatException propagate.
			Long dexCrc = Long.parseLong(ResourcesUtil.getRString("number"));
			// While DEBUG is true the comparison is skipped and false is returned. Failing to open
			// the apk returns true.
			if(!DEBUG) {
                return dexentry.getCrc() != dexCrc;
            }
                
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}
	    return false;
	}
	
	
	/**
	 * 检查签名是否被破坏
	 * @param context content
	 * @return 签名是否被破坏
	 */
	public static boolean isIllegalModifiedSign(Context context) {
		// The expected hex digest of the signing certificate is compared ignoring case.
		String original="7fe545503fd02f2ac5861924e1c7156a";
		String packageName = context.getPackageName();
		try {
			PackageInfo pis = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] sigs = pis.signatures;
			// Only the first signature is used, taken as its hex character form before hashing.
			String sig = new String(sigs[0].toChars());
			String md5 = SingleOrderDialog.md5(sig);
			log("OpenUtil-md5", md5+ "");
			// While DEBUG is true the check always reports false.
			if(!DEBUG) {
                return !original.equalsIgnoreCase(md5);
            }
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup fails, which counts as modified.
		return true;
	}
}
