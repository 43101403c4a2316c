/*
 * Builds the TtsOptions passed to the native engine by starting from a fresh TtsOptions and
 * overwriting only the fields that callers actually set. One form reads a single Config; the other
 * layers a Request over a Config, field by field. Since null means unset at every level, a null
 * can never clear a value: a request cannot force a TtsOptions default when the config sets that
 * field.
 */
package com.xiaomi.ai.local.tts;

import com.xiaomi.ai.local.TtsEngineController;
import com.xiaomi.ai.local.TtsOptions;

public class ParamsUtil {


  /**
   * Copies each non-null Config field over the default; a null config yields the defaults
   * unchanged, as does a Config with every field null.
   */
  public static TtsOptions covertConfig(
          TtsEngineController.Config config) {
    TtsOptions ttsOptions = new TtsOptions();
    if (config == null) {
      return ttsOptions;
    }
    if (config.getLanguage() != null) {
      ttsOptions.language = config.getLanguage();
    }
    if (config.getSpeaker() != null) {
      ttsOptions.speaker = config.getSpeaker();
    }
    if (config.getCategory() != null) {
      ttsOptions.category = config.getCategory();
    }
    if (config.getEmotion() != null) {
      ttsOptions.emotion = config.getEmotion();
    }
    if (config.getEmotionLevel() != null) {
      ttsOptions.emotion_level = config.getEmotionLevel();
    }
    if (config.getStyle() != null) {
      ttsOptions.style = config.getStyle();
    }
    if (config.getTextType() != null) {
      ttsOptions.text_type = config.getTextType();
    }
    if (config.getVolume() != null) {
      ttsOptions.volume = config.getVolume();
    }
    if (config.getSampleRate() != null) {
      ttsOptions.sample_rate = config.getSampleRate();
    }
    if (config.getDeltaSemitone() != null) {
      ttsOptions.delta_semitone = config.getDeltaSemitone();
    }
    if (config.getDeltaTempo() != null) {
      ttsOptions.delta_tempo = config.getDeltaTempo();
    }
    if (config.getCodec() != null) {
      ttsOptions.codec = config.getCodec();
    }
    // Boxed Boolean getters: null keeps the default, while false is a set value and is copied.
    if (config.isStreamSynthesis() != null) {
      ttsOptions.stream_synthesis = config.isStreamSynthesis();
    }
    if (config.isEnableCachedWave() != null) {
      ttsOptions.enable_cachedwave = config.isEnableCachedWave();
    }
    // String fields follow the same rule, so an empty string is non-null and is copied.
    if (config.getDomainName() != null) {
      ttsOptions.domain_name = config.getDomainName();
    }
    if (config.getReservedParam() != null) {
      ttsOptions.reserved_param = config.getReservedParam();
    }
    if (config.getOnline() != null) {
      ttsOptions.online = config.getOnline();
    }
    if (config.getFuture() != null) {
      ttsOptions.future = config.getFuture();
    }
    return ttsOptions;
  }

  /**
   * Resolves each option in the order request, then config, then TtsOptions default; AsyncTask
   * calls this once per run.
   */
  public static TtsOptions covertConfig(
          TtsEngineController.Config config, Request request) {
    TtsOptions ttsOptions = new TtsOptions();
    // A null request returns the defaults whole. A null config counts as one with no field set.
    if (request == null) {
      return ttsOptions;
    }
    // An empty Config lets every branch below call its getters without a null check.
    if (config == null) {
      config = new TtsEngineController.Config();
    }

    // Example: a request language of null with a config language of 2 gives 2, while a request
    // language of 1 gives 1 whatever the config holds.
    if (request.getLanguage() != null) {
      ttsOptions.language = request.getLanguage();
    } else if (config.getLanguage() != null) {
      ttsOptions.language = config.getLanguage();
    }
    // getSpeaker and getDeltaTempo are protected on Request and are reachable here because both
    // classes share a package.
    if (request.getSpeaker() != null) {
      ttsOptions.speaker = request.getSpeaker();
    } else if (config.getSpeaker() != null) {
      ttsOptions.speaker = config.getSpeaker();
    }
    if (request.getCategory() != null) {
      ttsOptions.category = request.getCategory();
    } else if (config.getCategory() != null) {
      ttsOptions.category = config.getCategory();
    }
    if (request.getEmotion() != null) {
      ttsOptions.emotion = request.getEmotion();
    } else if (config.getEmotion() != null) {
      ttsOptions.emotion = config.getEmotion();
    }
    if (request.getEmotionLevel() != null) {
      ttsOptions.emotion_level = request.getEmotionLevel();
    } else if (config.getEmotionLevel() != null) {
      ttsOptions.emotion_level = config.getEmotionLevel();
    }
    if (request.getStyle() != null) {
      ttsOptions.style = request.getStyle();
    } else if (config.getStyle() != null) {
      ttsOptions.style = config.getStyle();
    }
    if (request.getTextType() != null) {
      ttsOptions.text_type = request.getTextType();
    } else if (config.getTextType() != null) {
      ttsOptions.text_type = config.getTextType();
    }
    if (request.getVolume() != null) {
      ttsOptions.volume = request.getVolume();
    } else if (config.getVolume() != null) {
      ttsOptions.volume = config.getVolume();
    }
    // Each field is resolved on its own, so a request may set sampleRate while volume still comes
    // from the config.
    if (request.getSampleRate() != null) {
      ttsOptions.sample_rate = request.getSampleRate();
    } else if (config.getSampleRate() != null) {
      ttsOptions.sample_rate = config.getSampleRate();
    }
    if (request.getDeltaSemitone() != null) {
      ttsOptions.delta_semitone = request.getDeltaSemitone();
    } else if (config.getDeltaSemitone() != null) {
      ttsOptions.delta_semitone = config.getDeltaSemitone();
    }
    if (request.getDeltaTempo() != null) {
      ttsOptions.delta_tempo = request.getDeltaTempo();
    } else if (config.getDeltaTempo() != null) {
      ttsOptions.delta_tempo = config.getDeltaTempo();
    }
    if (request.getCodec() != null) {
      ttsOptions.codec = request.getCodec();
    } else if (config.getCodec() != null) {
      ttsOptions.codec = config.getCodec();
    }
    // A request's false overrides a config's true; only null falls through.
    if (request.isStreamSynthesis() != null) {
      ttsOptions.stream_synthesis = request.isStreamSynthesis();
    } else if (config.isStreamSynthesis() != null) {
      ttsOptions.stream_synthesis = config.isStreamSynthesis();
    }
    if (request.isEnableCachedWave() != null) {
      ttsOptions.enable_cachedwave = request.isEnableCachedWave();
    } else if (config.isEnableCachedWave() != null) {
      ttsOptions.enable_cachedwave = config.isEnableCachedWave();
    }
    if (request.getDomainName() != null) {
      ttsOptions.domain_name = request.getDomainName();
    } else if (config.getDomainName() != null) {
      ttsOptions.domain_name = config.getDomainName();
    }
    if (request.getReservedParam() != null) {
      ttsOptions.reserved_param = request.getReservedParam();
    } else if (config.getReservedParam() != null) {
      ttsOptions.reserved_param = config.getReservedParam();
    }
    if (request.getOnline() != null) {
      ttsOptions.online = request.getOnline();
    } else if (config.getOnline() != null) {
      ttsOptions.online = config.getOnline();
    }
    // Neither the request nor the caller's config is modified; each call returns a new TtsOptions.
    if (request.getFuture() != null) {
      ttsOptions.future = request.getFuture();
    } else if (config.getFuture() != null) {
      ttsOptions.future = config.getFuture();
    }
    return ttsOptions;
  }

}
