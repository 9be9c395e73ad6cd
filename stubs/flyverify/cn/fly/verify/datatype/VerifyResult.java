/** Stand-in for the one-click sign-in library: verification result. */
package cn.fly.verify.datatype;

public class VerifyResult {
    private final String operator, opToken, token;

    public VerifyResult(String operator, String opToken, String token) {
        this.operator = operator;
        this.opToken = opToken;
        this.token = token;
    }

    public String getOperator() { return operator; }
    public String getOpToken() { return opToken; }
    public String getToken() { return token; }
}
