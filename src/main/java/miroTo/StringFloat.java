/*
 * Mutable string–float pair; the defaults are an empty string and -1.
 */
package miroTo;

public class StringFloat {
    public StringFloat(){
        s="";
        num=-1;
    }
    public StringFloat(String ps, float f){
        s=ps;
        num=f;
    }

    public String s;
    public float num;
}
