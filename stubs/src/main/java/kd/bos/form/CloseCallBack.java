// Stand-in of the host platform: what a shown form calls back when it closes.
package kd.bos.form;

public class CloseCallBack {
}
