/*
 * Holds the fields of the remote version JSON, filled one setter at a time by
 * UpdateDownloader.parseVersionInfo. downloadUpdate reads it for the download URL, file name and
 * fallback size. The nested GitCommit and BuildEnvironment are set only when the JSON contains
 * those keys, so their getters can return null. Nothing here validates input, and every field
 * stays mutable.
 */
package tina.chat.update;

/**
 * 版本信息类
 * 对应服务器端的版本信息JSON格式
 */
public class VersionInfo {
    private String version;
    private String downloadUrl;
    private String hash;
    /**
     * Size in bytes. downloadUpdate uses it as the progress denominator only when the server omits
     * the content length, and 0 there disables intermediate progress.
     */
    private long fileSize;
    /**
     * Becomes the tail of the temp file name after its directory part is stripped; a null here
     * gives a name ending in null.
     */
    private String fileName;
    private String buildTime;
    private String releaseNotes;
    /**
     * Defaults to false both here and when the JSON omits the key.
     */
    private boolean mandatory;
    private String minAppVersion;
    private GitCommit gitCommit;
    private BuildEnvironment buildEnvironment;
    private int buildNumber;
    
    public VersionInfo() {
        // 默认构造函数，用于JSON解析
    }
    
    /**
     * Leaves fileName, buildTime, releaseNotes, minAppVersion and the nested objects null, and
     * buildNumber 0 and mandatory false. A download made from such an object gets a temp name
     * ending in null.
     */
    public VersionInfo(String version, String downloadUrl, String hash, long fileSize) {
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.hash = hash;
        this.fileSize = fileSize;
    }
    
    // Getters and Setters
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    
    public String getBuildTime() { return buildTime; }
    public void setBuildTime(String buildTime) { this.buildTime = buildTime; }
    
    public String getReleaseNotes() { return releaseNotes; }
    public void setReleaseNotes(String releaseNotes) { this.releaseNotes = releaseNotes; }
    
    public boolean isMandatory() { return mandatory; }
    public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
    
    public String getMinAppVersion() { return minAppVersion; }
    public void setMinAppVersion(String minAppVersion) { this.minAppVersion = minAppVersion; }
    
    public GitCommit getGitCommit() { return gitCommit; }
    public void setGitCommit(GitCommit gitCommit) { this.gitCommit = gitCommit; }
    
    public BuildEnvironment getBuildEnvironment() { return buildEnvironment; }
    public void setBuildEnvironment(BuildEnvironment buildEnvironment) { this.buildEnvironment = buildEnvironment; }
    
    public int getBuildNumber() { return buildNumber; }
    public void setBuildNumber(int buildNumber) { this.buildNumber = buildNumber; }
    
    @Override
    public String toString() {
        // Leaves out releaseNotes, minAppVersion, gitCommit and buildEnvironment; null strings
        // print as null inside the quotes.
        return "VersionInfo{" +
                "version='" + version + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", hash='" + hash + '\'' +
                ", fileSize=" + fileSize +
                ", fileName='" + fileName + '\'' +
                ", buildTime='" + buildTime + '\'' +
                ", mandatory=" + mandatory +
                ", buildNumber=" + buildNumber +
                '}';
    }
    
    /**
     * Git提交信息
     */
    public static class GitCommit {
        /**
         * Filled from the gitCommit JSON object; a key missing there gives an empty string rather
         * than null.
         */
        private String hash;
        private String branch;
        private String shortHash;
        
        public String getHash() { return hash; }
        public void setHash(String hash) { this.hash = hash; }
        
        public String getBranch() { return branch; }
        public void setBranch(String branch) { this.branch = branch; }
        
        public String getShortHash() { return shortHash; }
        public void setShortHash(String shortHash) { this.shortHash = shortHash; }
    }
    
    /**
     * 构建环境信息
     */
    public static class BuildEnvironment {
        /**
         * Filled from the buildEnvironment JSON object with the same empty-string defaults as
         * GitCommit.
         */
        private String nodeVersion;
        private String platform;
        private String arch;
        
        public String getNodeVersion() { return nodeVersion; }
        public void setNodeVersion(String nodeVersion) { this.nodeVersion = nodeVersion; }
        
        public String getPlatform() { return platform; }
        public void setPlatform(String platform) { this.platform = platform; }
        
        public String getArch() { return arch; }
        public void setArch(String arch) { this.arch = arch; }
    }
}
