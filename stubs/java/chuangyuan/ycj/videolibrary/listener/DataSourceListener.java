// Stands in for the video library's DataSourceListener: an empty marker, the stand-in builds no data source.
package chuangyuan.ycj.videolibrary.listener;

public interface DataSourceListener {
}
