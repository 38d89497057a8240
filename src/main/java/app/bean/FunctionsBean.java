/*
 * Describes one function call by id and name, with a list of ArgsBean arguments. create() starts
 * the list with exactly the one argument passed in, null included. toString() prints the arguments
 * through the list's own toString, which calls each ArgsBean's toString.
 */
package app.bean;

import androidx.appcompat.app.LogHelper;

import java.util.ArrayList;
import java.util.List;

public final class FunctionsBean {
    /**
     * The list starts empty, so arguments can be added without creating one first.
     */
    public List<ArgsBean> args = new ArrayList<>();
    public String function;
    public String functionId;

    public static FunctionsBean create(String functionId, String function, ArgsBean argsBean) {
        FunctionsBean functionsBean = new FunctionsBean();
        functionsBean.functionId = functionId;
        functionsBean.function = function;
        functionsBean.args.add(argsBean);
        return functionsBean;
    }

    @Override
    public String toString() {
        StringBuilder builder = LogHelper.concat("FunctionsBean{", "id='");
        LogHelper.appendPair(builder, this.functionId, '\'', ", function='");
        LogHelper.appendPair(builder, this.function, '\'', ", args=");
        builder.append(this.args);
        builder.append('}');
        return builder.toString();
    }
}
