/*
 * Plain holder for a video's URL, its image URL and its duration text.
 */
package com.dalravik.plugin.video;

public class VideoInfo {
	
	public VideoInfo(){
		
	}
	
	public VideoInfo(String videoUrl,String imgUrl,String duration){
		this.videoUrl = videoUrl;
		this.imgUrl = imgUrl;
		this.duration = duration;
	}
	public String videoUrl;
	
	public String imgUrl;
	
	public String duration;

}
