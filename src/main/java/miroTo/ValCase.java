/*
 * Holds one typed value plus a storage key. prepare must run before any call that passes save as
 * true, because saving hands the value and key to SPUtil through the stored activity.
 */
package miroTo;

public class ValCase<T>  {
    private MultiSceneActivity malink;
    //min、max，自動保存用の保存名
    private String savename;
    private T min;
    private T max;
    private T val;

    public T getVal(){
        return val;
    }

    /**
     *
     * @param pma
     * @param psavename 保存時のキー名
     * @param pmin
     * @param pmax
     */
    public void prepare(final MultiSceneActivity pma, final String psavename, final T pmin, final T pmax) {
        this.malink=pma;
        this.savename=psavename;
        this.max=pmax;
        this.min=pmin;
    }

//    変更時処理
    public void setVal(T n,boolean save){
        val=n;
        if(save)SPUtil.getInstance(malink).save_common(val,savename);
    }


    //加算（Integerのみ）＊追いセーブも
    public void plusVal(T n,boolean save){
        // Only an Integer value is summed, for example 5 plus 3 gives 8; any other type keeps its
        // value but is still saved. setVal must have run first, or getClass on a null val throws.
        if(val.getClass()==(Integer.class))val= (T) (Integer.valueOf((Integer)val+(Integer)n));

        if(save)SPUtil.getInstance(malink).save_common(val,savename);
    }
}
