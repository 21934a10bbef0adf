/*
 * Holds one set of audio playback settings as a Serializable object: rendering, EQ band gains,
 * upmixer, DRC, limiter, loudness, reverb, and file path lists. Calling setDeviceType,
 * setEqualizerMode or setIsAutoEQ runs setDefaultParams. That method rederives the upmixer, DRC,
 * limiter, EQ gains, reverb and global gain from those three values, so any earlier manual values
 * for these fields are overwritten. setDefaultParams also reads loudnessType when deciding the
 * limiter, so the loudness type should be set before those three setters.
 */
package com.renvodor.sol_musicone_eq;

import com.renvodor.solmusicone.SolMusicOne;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * EQ, Upmixer 등의 파라미터 설정을 위한 Param
 */
@SuppressWarnings("serial")
public class PlaybackInformation implements Serializable {
	public static final String KEY_PLAYBACK_INFORMATION = "PlaybackInfo";

	//Rendring value
	//===================================================================
	private Integer renderingType = SolMusicOne.kRenderingBypass;

	//Eleq value
	//===================================================================
	private Float eleqVolume = 0f;

	//EQ value
	//===================================================================
	private Boolean isEqualizer = false;
	/**
	 * Set only by setDefaultParams: 3 dB for Idol1, -1 dB for Idol2 or Cinema, and 0 dB otherwise.
	 */
	private float globalGainDb = 0.0f;
	/**
	 * Gains in dB, one per band. The constructor fills EQ_BAND_COUNT zeros, and setDefaultParams
	 * overwrites them with a row of EqBandGains.eqBandTable.
	 */
	private ArrayList<Float> eqGainDb = new ArrayList<Float>();
	/**
	 * Equalizer mode values. setDefaultParams also uses them as row indexes into
	 * EqBandGains.eqBandTable.
	 */
	public static final int kEqualizerOff = 0;
	public static final int kEqualizerIdol1 = 16;
	public static final int kEqualizerIdol2 = 17;
	public static final int kEqualizerCinema = 18;
	public static final int kEqualizerAuto = 19;
	public static final int kEqualizerUser = 15;

	//Upmixer value
	//===================================================================
	private Integer upmixerType = SolMusicOne.kUpmixerBypass;

	//DRC value
	//===================================================================
	private Boolean isDrc = false;

	//Limiter value
	//===================================================================
	private Boolean isLimiter = true;

	//Loudness value
	//===================================================================
	private Integer loudnessType = SolMusicOne.kLoudnessTypeOff;
	/**
	 * Loudness defaults; only loudnessType affects setDefaultParams.
	 */
	private Integer loudnessMode = SolMusicOne.kLoudnessModeServerClient;
	private Boolean isAlbumMode = false;
	private Float targetLoudness = -16.0f;


	//SOL value
	//===================================================================
	private Boolean isSolOn;
	/**
	 * The constructor sets both path lists to empty lists.
	 */
	private ArrayList<String> videoFilePath;
	private ArrayList<String> solFilePath;


	//Smart Mode
	//===================================================================
	public static final int kDeviceOff = 0;
	/**
	 * Device type values that choose a branch of the switch in setDefaultParams.
	 */
	public static final int kDeviceEarphone = 1;
	public static final int kDeviceSpeaker = 2;
	private Integer deviceType;

	private Integer equalizerMode;

	/**
	 * When true, setDefaultParams treats the mode as Auto, but equalizerMode itself keeps its
	 * stored value.
	 */
	private Boolean isAutoEQ;


	/**
	 * setDefaultParams sets this to 1 for Idol2 and to 0 for every other mode.
	 */
	private Float reverbIntensity;

	private Float environmentNoiseOffset;


			/**
			 * No setter exists; setDefaultParams resets this to bypass.
			 */
			public Integer getRenderingType() {
		return renderingType;
	}

	public Float getEleqVolume() {
		return eleqVolume;
	}

	public void setEleqVolume(Float eleqVolume) {
		this.eleqVolume = eleqVolume;
	}

	public Boolean getIsEqualizer() {
		return isEqualizer;
	}

	public float getGlobalGainDb() {
		return globalGainDb;
	}

	public Integer getUpmixerType() {
		return upmixerType;
	}

	public void setUpmixerType(int type) {
		upmixerType = type;
	}

	public Boolean getIsDrc() {
		return isDrc;
	}

	public Boolean getIsLimiter() {
		return isLimiter;
	}

	public Integer getLoudnessType() {
		return loudnessType;
	}

	public void setLoudnessType(int loudnessType) {
		this.loudnessType = loudnessType;
	}

	public Integer getLoudnessMode() {
		return loudnessMode;
	}



	public void setIsAlbumMode(boolean isAlbumMode) {
		this.isAlbumMode = isAlbumMode;
	}

	public Boolean getIsAlbumMode() {
		return isAlbumMode;
	}

	public Float getTargetLoudness() {
		return targetLoudness;
	}

	public void setTargetLoudness(float targetLoudness) {
		this.targetLoudness = targetLoudness;
	}



	public Boolean getIsSolOn() {
		return isSolOn;
	}

	public void setIsSolOn(Boolean isSolOn) {
		this.isSolOn = isSolOn;
	}



	public ArrayList<Float> getEqGainDb() {
		return eqGainDb;
	}

	public void setIsAutoEQ(boolean isAutoEQ) {
		this.isAutoEQ = isAutoEQ;
		// deviceType and equalizerMode are unboxed for this call, so they must not be null.
		setDefaultParams(this.isAutoEQ, deviceType, equalizerMode);
	}
	public Boolean getIsAutoEQ() {return isAutoEQ; }

	/**
	 * getEqGainDbFloatArray only copies the list when it holds exactly EQ_BAND_COUNT entries.
	 */
	public void setEqGainDb(ArrayList<Float> eqGainDb) {
		this.eqGainDb = eqGainDb;
	}

	private static int EQ_BAND_COUNT = 10;
	private float[] gainDbArray = new float[EQ_BAND_COUNT];
	/**
	 * With 10 entries, the gains are copied into gainDbArray and that same array is returned. The
	 * next call overwrites it. With any other size, for example 5, a new all-zero array is
	 * returned.
	 */
	public float[] getEqGainDbFloatArray() {
		float[] result;
		if(gainDbArray.length != this.eqGainDb.size()) {
			// band count mismatch: return a zeroed array
			result = new float[EQ_BAND_COUNT];
		} else {
			for(int i=0; i<this.eqGainDb.size(); i++){
				gainDbArray[i] = this.eqGainDb.get(i);
			}
			result = gainDbArray;
		}
		return result;
	}

	public ArrayList<String> getVideoFilePath() {
		return videoFilePath;
	}

	public void setVideoFilePath(ArrayList<String> videoFilePath) {
		this.videoFilePath = videoFilePath;
	}

	public ArrayList<String> getSolFilePath() {
		return solFilePath;
	}

	public void setSolFilePath(ArrayList<String> solFilePath) {
		this.solFilePath = solFilePath;
	}

	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
		setDefaultParams(isAutoEQ, this.deviceType, equalizerMode);
	}

	public Integer getEqualizerMode() {
		return equalizerMode;
	}

	public void setEqualizerMode(Integer equalizerMode) {
		this.equalizerMode = equalizerMode;
		setDefaultParams(isAutoEQ, deviceType, this.equalizerMode);
	}

	public Float getReverbIntensity() {
		return reverbIntensity;
	}

	public void setReverbIntensity(float reverbIntensity) {
		this.reverbIntensity = reverbIntensity;
	}

	public Float getEnvironmentNoiseOffset() {
		return environmentNoiseOffset;
	}



	/**
	 * Constructor for SDK default setting
	 */
	public PlaybackInformation() {
		// Initial state: 10 zero gains, SOL on, empty path lists, device off, mode off.
		// setDefaultParams is not run here, so DRC stays off and the limiter on until one of the
		// triggering setters is called.
		for (int i = 0; i < EQ_BAND_COUNT; i++) {
			eqGainDb.add(0f);
			gainDbArray[i] = 0;
		}
		isSolOn = true;
		videoFilePath = new ArrayList<String>();
		solFilePath = new ArrayList<String>();
		this.deviceType = kDeviceOff;
		this.equalizerMode = kEqualizerOff;
		this.isAutoEQ = false;
		this.reverbIntensity = 0f;
		this.environmentNoiseOffset = 0f;
	}

	/**
	 * Can also be called directly. The isAutoEQ argument overrides equalizerMode for this call
	 * only.
	 */
	public void setDefaultParams(boolean isAutoEQ, int deviceType, int equalizerMode) {
		this.isLimiter = true;
		this.isDrc = true;
		this.isEqualizer = true;
		this.renderingType = SolMusicOne.kRenderingBypass;

		if(isAutoEQ == true)
			equalizerMode = kEqualizerAuto;
		// Off and Auto both disable the manual equalizer, so neither loads table gains.
		if(equalizerMode == kEqualizerOff || equalizerMode == kEqualizerAuto)
			this.isEqualizer= false;

		// Any device type other than the three constants leaves upmixerType unchanged.
		switch (deviceType) {
			case kDeviceOff:
				if(equalizerMode == kEqualizerAuto)
					this.upmixerType= SolMusicOne.kUpmixerAuto;
				else if(equalizerMode == kEqualizerCinema || equalizerMode == kEqualizerIdol2)
					this.upmixerType= SolMusicOne.kUpmixer3d;
				else
					this.upmixerType= SolMusicOne.kUpmixerBypass;
				break;
			case kDeviceEarphone:
				if(equalizerMode == kEqualizerAuto || equalizerMode == kEqualizerOff)
					this.upmixerType= SolMusicOne.kUpmixerAuto;
				else if( equalizerMode == kEqualizerCinema || equalizerMode == kEqualizerIdol2)
					this.upmixerType= SolMusicOne.kUpmixer3d;
				else
					this.upmixerType= SolMusicOne.kUpmixerReverb;
				break;
			case kDeviceSpeaker:
				if(equalizerMode == kEqualizerOff)
					this.upmixerType= SolMusicOne.kUpmixerDry;
				else if(equalizerMode == kEqualizerAuto)
					this.upmixerType= SolMusicOne.kUpmixerAuto;
				else if(equalizerMode == kEqualizerCinema || equalizerMode == kEqualizerIdol2)
					this.upmixerType= SolMusicOne.kUpmixer3d;
				else
					this.upmixerType= SolMusicOne.kUpmixerBypass;
				break;
		}

		// DRC rule. Mode Off always turns DRC off. With device off, DRC is on only for Idol1,
		// Idol2 or Cinema; for example, device off with User gives false. With earphone or speaker
		// and any mode but Off, DRC is on; for example, earphone with User gives true.
		if( equalizerMode == kEqualizerOff )
			this.isDrc= false;
		else if( deviceType == kDeviceOff )
			if( equalizerMode == kEqualizerIdol1 || equalizerMode == kEqualizerIdol2 || equalizerMode == kEqualizerCinema)
				this.isDrc= true;
			else
				this.isDrc= false;
		else
			this.isDrc= true;

		// Auto mode turns DRC on even with device off.
		if( equalizerMode == kEqualizerAuto )
			this.isDrc= true;

		// The limiter turns off only when the mode is Off, the device is off and loudness is off;
		// any of them being on keeps it on.
		if( equalizerMode == kEqualizerOff && deviceType == kDeviceOff && this.loudnessType == SolMusicOne.kLoudnessTypeOff )
			this.isLimiter= false;
		else
			this.isLimiter= true;

		// Equalizer Type Default
		if(this.isEqualizer && equalizerMode != kEqualizerUser)
			for (int i = 0; i < EQ_BAND_COUNT; i++) {
				// Copies the table row indexed by the mode; for example, Idol1 copies row 16. User
				// mode skips this and keeps its current gains.
				this.eqGainDb.set(i, EqBandGains.eqBandTable[equalizerMode][i]);
			}

		// Reverb Default
		if(equalizerMode == kEqualizerIdol2)
			this.reverbIntensity = 1f;
		else
			this.reverbIntensity = 0f;

		// Global Gain Default
		if(equalizerMode == kEqualizerIdol1)
			this.globalGainDb = 3f;
		else if(equalizerMode == kEqualizerIdol2 || equalizerMode == kEqualizerCinema)
			this.globalGainDb = -1f;
		else
			this.globalGainDb = 0f;
	}
}
