package com.gensee.entity;

import com.gensee.common.ServiceType;

/**
 * Stand-in for the Gensee live SDK (not served): what a join names.
 */
public class InitParam {
    String domain, number, loginAccount, loginPwd, nickName, joinPwd;
    ServiceType serviceType;

    public void setDomain(String domain) { this.domain = domain; }

    public void setNumber(String number) { this.number = number; }

    public void setLoginAccount(String loginAccount) { this.loginAccount = loginAccount; }

    public void setLoginPwd(String loginPwd) { this.loginPwd = loginPwd; }

    public void setNickName(String nickName) { this.nickName = nickName; }

    public void setJoinPwd(String joinPwd) { this.joinPwd = joinPwd; }

    public void setServiceType(ServiceType serviceType) { this.serviceType = serviceType; }

    public String getDomain() { return domain; }

    public String getNumber() { return number; }

    public String getNickName() { return nickName; }
}
